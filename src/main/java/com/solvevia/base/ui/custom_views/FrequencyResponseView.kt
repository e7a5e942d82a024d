package com.solvevia.base.ui.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The calibration bands and their gains, as the calibration screen edits them. */
class FrequencyResponseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
