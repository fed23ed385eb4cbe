/*
 * Hosts a CardDetailFragment built from the card string and optional attribution passed as intent
 * extras. The fragment is added only on a fresh start. After recreation the fragment manager
 * restores the existing one, so it is not added twice.
 */
package com.dorvetor.petram.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.ui.misc.CardDetailFragment

class CardDetailActivity : BaseActivity() {
    /**
     * Lets callers write gson.fromJson<T>(json) with the full generic type captured through an
     * anonymous TypeToken.
     */
    private inline fun <reified T> Gson.fromJson(json: String) = fromJson<T>(json, object: TypeToken<T>() {}.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val cardData = intent.extras?.getString("card")
        val attribution = intent.extras?.getSerializable("attribution") as Attribution?
        if (savedInstanceState == null) {
            val fragment = CardDetailFragment.newInstance(cardData!!, attribution)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow()
        }

        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)
    }
}
