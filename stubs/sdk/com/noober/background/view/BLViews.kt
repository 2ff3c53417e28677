// Stand-in for BackgroundLibrary's views (com.noober.background.view): plain subclasses of the
// framework/AppCompat views; the bl_* background attributes are not drawn.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

class BLTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
class BLEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
class BLImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
class BLCheckBox(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs)
class BLRadioButton(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs)
class BLRadioGroup(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs)
class BLLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
class BLConstraintLayout(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs)
class BLView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
