// Stand-in for es.dmoral.toasty.Toasty (the library is not served): warning(...) gives a plain
// Toast with the text; the icon flag is accepted and not drawn.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }
}
