/*
 * Sets the content view from the subclass's layoutId once the base onCreate has run.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BaseProductActivity : FragmentActivity() {

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }
}
