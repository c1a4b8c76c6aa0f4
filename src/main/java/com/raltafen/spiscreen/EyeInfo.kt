package com.raltafen.spiscreen

/* ---------- 数据结构 ---------- */
data class  EyeInfo(
    var iScale:Int=300,
    var scleraX:Int=80,
    var scleraY:Int=80,
    var ut:Int=10,
    var lt:Int=0
)
