package com.obsalor.nurse.monitor

/**
 * One sleep-stage segment: percent is its width as a share of R.dimen.stage_width, phase the stage
 * (-2, -1, 0 to 4, or 10000 for a separator), as SleepStageAdapter reads them.
 */
data class Stage(var percent: Float = 0f, var phase: Int = 0)
