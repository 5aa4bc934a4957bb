// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines.onCheckedChange (Anko is not served):
// calls the handler with (button, isChecked) on each change of the button's checked state.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
