/*
 * Shows a full-width popup at the bottom of the screen with a comment field and a submit label,
 * and passes the typed text to a caller-supplied lambda. A text watcher keeps the submit label
 * enabled and in the app color only while the text is not blank. show dims the window and opens
 * the keyboard, and the dismiss listener undoes both. The context must be an Activity, because the
 * dim and keyboard calls cast it. setOnSubmitListener must be called before submit is tapped.
 */
package com.bratanor.yingxue.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.util.CommonUtil

class InputPop(val context: Context) : PopupWindow(), View.OnClickListener {
    /**
     * Copy of the field's text that the watcher updates. setContent also goes through setText, so
     * submit always sends what is currently shown.
     */
    private var content: String = ""
    private lateinit var commentET: EditText
    private lateinit var submitTV: TextView

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isTouchable = true
        this.isOutsideTouchable = true

        animationStyle = R.style.pop_anim_up_down
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0x00000000))

        this.setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                // Brings the dim back from 0.5 to 1, the reverse of what show does.
                CommonUtil.backgroundDim(context as Activity, 0.5f, 1f)
                KeyboardUtils.hideSoftInput(context as Activity?)
            }
        })
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_input, null)
        commentET = contentView.findViewById(R.id.commentET)
        submitTV = contentView.findViewById(R.id.submitTV)
        initListener(submitTV)

        // Starts disabled because the field starts empty. The watcher below is the only thing that
        // turns it on.
        submitTV.isEnabled = false
        commentET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                content = p0.toString()
                // isBlank treats whitespace-only input as empty, so "   " keeps submit disabled
                // and grey.
                submitTV.isEnabled = !content.isBlank()
                submitTV.setTextColor(
                    ContextCompat.getColor(
                        submitTV.context,
                        if (!content.isBlank()) R.color.app else R.color.black_9
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }


    fun show(v: View): InputPop {
        // Dims before the popup appears. The dismiss listener restores it, however the popup
        // closes.
        CommonUtil.backgroundDim(context as Activity, 1f, 0.5f)
        showAtLocation(v, Gravity.BOTTOM, 0, 0)
        KeyboardUtils.showSoftInput(context as Activity?)
        return this
    }

    fun setHint(str: String) {
        commentET.hint = str
    }

    fun setContent(str: String) {
        commentET.setText(str)
    }

    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.submitTV -> {
                // Throws if setOnSubmitListener was never called. The popup stays open after
                // submit unless the listener dismisses it.
                listener.invoke(content)

            }
        }
    }

    private lateinit var listener: (content: String) -> Unit
    fun setOnSubmitListener(listener: (content: String) -> Unit) {
        this.listener = listener
    }
}
