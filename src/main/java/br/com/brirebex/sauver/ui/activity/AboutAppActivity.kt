/*
 * Shows the app's about screen: a version line filled from the installed version name, and a site
 * link that opens the app's web address. initListeners reads the fields that initViews assigns, so
 * initViews has to run first or the lateinit fields throw when read.
 */
package br.com.brirebex.sauver.ui.activity

import android.os.Bundle
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

/**
 * About app activity
 */
class AboutAppActivity: BaseActivity<AboutAppActivity>() {


    lateinit var versionText: TextViewPlus
    lateinit var siteText: TextViewPlus


    /*
     * Apply transition
     */
    override fun applyTransition() {

        // The branch depends only on where FROM_RIGHT_TO_LEFT is declared in AnimationType; if its
        // ordinal is 0 or above 4, no transition is overridden.
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {

            1 -> {
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            2 -> {
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            3 -> {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }

            4 -> {
                overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            }
        }
    }


    /*
     * Created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        setTitleText(getString(R.string.about_app_title))
    }


    /*
     * Init views
     */
    override fun initViews() {
        versionText = findViewById(R.id.about_app_version)
        siteText = findViewById(R.id.about_app_site)
    }


    /*
     * Init listeners
     */
    override fun initListeners() {
        // Any failure in reading the version name or formatting the string is swallowed, and the
        // text keeps whatever the layout set.
        try {
            versionText.setText(String.format(getString(R.string.about_app_version), AndroidUtils.getVersionName(this)))
        } catch (e: Exception) {
        }

        siteText.setOnClickListener { AndroidUtils.openUrl(this, getString(R.string.app_site)) }
    }
}
