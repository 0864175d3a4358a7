package com.galnodex.datamobile.mvvm.sn.step

import com.galnodex.datamobile.common.obj.DMSn
import com.galnodex.datamobile.common.obj.Enums

/** Введённый серийный номер и вид шага (QtySN — подсчёт по одному) */
class SnStepKind(val stepKind: Enums.UseSN, val dmSn: DMSn)
