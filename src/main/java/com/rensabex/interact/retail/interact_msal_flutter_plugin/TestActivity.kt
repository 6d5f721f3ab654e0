/*
 * Collects one line of text from the user and returns it to the activity that started it for a
 * result. A blank entry keeps the screen open and shows a toast instead.
 */
package com.rensabex.interact.retail.interact_msal_flutter_plugin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class TestActivity : AppCompatActivity() {
    companion object {
       const val  testActivityRequestCode=44
        /**
         * Extra key the caller reads the entered text from in the returned data.
         */
        const val testActivityResponseText="text"

    }

    lateinit var editTextType: EditText
    lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        context = this
        editTextType = findViewById(R.id.editTextType)
    }

    /**
     * Bound to a view's click; returns the trimmed text to the caller under the
     * testActivityResponseText key.
     */
    fun goBackClicked(view: View?) {

        val editTextTypeString = editTextType.text.toString()

        val txt: String = editTextTypeString.trim()
        if (txt.isNotEmpty())
        {
            // The extra goes onto the activity's own launching intent, which is then passed back
            // as the result data.
            intent.putExtra(testActivityResponseText,txt)
        setResult(Activity.RESULT_OK,intent)

        finish()
        }
        else {
            // A value of only spaces trims to empty, so it lands here too.
            Toast.makeText(context, "Enter the text.", Toast.LENGTH_SHORT).show()
        }
    }
}
