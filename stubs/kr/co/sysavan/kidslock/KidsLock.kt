/*
 * Stand-in for the KidsLock parental gate: a dialog that asks a small sum and unlocks only for
 * the right answer.
 */
package kr.co.sysavan.kidslock

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import kotlin.random.Random

class KidsLock(private val activity: Activity, private val onUnlock: () -> Unit) {

    fun show() {
        val a = Random.nextInt(2, 10)
        val b = Random.nextInt(2, 10)
        val answer = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        AlertDialog.Builder(activity)
            .setTitle("Ask a grown-up")
            .setMessage("$a + $b = ?")
            .setView(answer)
            .setPositiveButton("OK") { _, _ ->
                if (answer.text.toString().trim().toIntOrNull() == a + b) onUnlock()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
