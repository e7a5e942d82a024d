/*
 * Lists language packs built from two paired string-array resources, marking each one downloaded
 * according to the hosting MainActivity, and lets the user pick one before continuing to the
 * camera screen. onCreateView inflates the binding and calls initUI, which builds the adapter with
 * the stored language setting, fills it, then attaches the listeners. A tap asks MainActivity to
 * download the chosen language and then re-reads this screen's texts and the navigation drawer
 * titles from resources; a long tap only requests the download. The continue button navigates to
 * the camera destination and logs an analytics event.
 */
package com.solvevia.decibel.ui.onboarding.select_language

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import databinding.OnBoardingSelectLanguageBinding
import model.LanguagePack
import settings.SettingsStore
import viewmodel.LanguageViewModel

class OnBoardingSelectLanguageFragment : Fragment() {

    private lateinit var binding: OnBoardingSelectLanguageBinding

    // get a reference to the view model
    private val viewModel: LanguageViewModel by activityViewModels()

    // language pack adapter
    private lateinit var languagePackListAdapter: LanguagePackAdapter

    // holds all language packs
    private val languagePacks = ArrayList<LanguagePack>()

    private fun onContinueClicked(view: View) {
        // Once the first tap has navigated, the current destination is the camera screen, so a
        // double tap does not navigate again.
        if (findNavController().currentDestination?.id == R.id.fragment_onboarding_select_language) {
            val action =
                OnBoardingSelectLanguageFragmentDirections.actionFragmentOnboardingSelectLanguageToFragmentCamera()
            findNavController().navigate(action)
        }
        // Logged on every tap, even when navigation is skipped.
        Firebase.analytics.logEvent("onboarding_language_btn_continue") { }
    }

    private fun loadLanguagePacks() {

        // Clearing first keeps repeated loads from appending duplicates to the shared list.
        languagePacks.clear()

        val codes: Array<String> = resources.getStringArray( R.array.language_codes )
        // Codes and countries are paired by index, so country_codes needs at least as many entries
        // as language_codes or the loop throws IndexOutOfBoundsException.
        val countries: Array<String> = resources.getStringArray( R.array.country_codes )

        val mainActivity = activity as? MainActivity
        // When the activity is not a MainActivity or either call yields null, no pack counts as
        // downloaded.
        val downloadedLanguages = mainActivity?.getDownloadedLibs()?.getLanguagesPackGetDownloaded() ?: listOf()

        for ( index in codes.indices ) {
            // A pack is downloaded only on an exact code match; for example codes [en, de] with
            // downloaded [de] give flags false, true.
            val isDownload: Boolean = downloadedLanguages.any {
                it == codes[ index ]
            }
            languagePacks.add( LanguagePack( index, codes[ index ], countries[ index ], isDownload ) )
        }

        languagePackListAdapter.submitList(languagePacks)
        // the same list instance is submitted again, so the adapter is refreshed explicitly
        languagePackListAdapter.notifyDataSetChanged()
    }

    /**
     * Each text is resolved again through getString, so calling this after downloadLanguage
     * relabels the screen and drawer with the strings resolved at that moment.
     */
    private fun applyLocalizedStrings() {
        binding.btnContinue.text = getString(R.string.ids_continue)
        binding.tvOnBoardingSelectLanguageSelectYourLanguage.text =
            getString(R.string.ids_select_your_language)
        // refresh the navigation menu titles
        val mainActivity: MainActivity? = activity as? MainActivity
        // This local binding belongs to the activity and shadows the fragment's own binding inside
        // this method.
        val binding = mainActivity?.getMainBinding()
        if (binding != null) {
            binding.navView.run {
                menu.findItem(R.id.nav_item_camera).title = getString(R.string.ids_camera)
                menu.findItem(R.id.nav_item_dosimeter).title = getString(R.string.ids_dosimeter)
                menu.findItem(R.id.nav_item_spl).title = getString(R.string.ids_meter)
                menu.findItem(R.id.nav_item_data).title = getString(R.string.ids_data)
                menu.findItem(R.id.nav_item_settings).title = getString(R.string.ids_settings)
            }
        }
    }

    private fun initUI() {

        // The adapter receives the currently stored language setting when it is constructed.
        languagePackListAdapter = LanguagePackAdapter(
            SettingsStore.getSetting( getString(R.string.settingKeyLanguage))
        )

        binding.rvLanguagePacks.adapter = languagePackListAdapter

        loadLanguagePacks()

        languagePackListAdapter.setOnLanguagePackClickListener(object : LanguagePackAdapter.OnLanguagePackClickListener {
            override fun onClick(languagePack: LanguagePack) {
                val mainActivity = activity as? MainActivity
                mainActivity?.downloadLanguage(languagePack.code)
                applyLocalizedStrings()
            }
        })

        languagePackListAdapter.setOnLanguagePackLongClickListener(object : LanguagePackAdapter.OnLanguagePackLongClickListener {
            override fun onLongClick(languagePack: LanguagePack) {
                val mainActivity = activity as? MainActivity
                mainActivity?.downloadLanguage(languagePack.code)
            }
        })
        binding.btnContinue.setOnClickListener {view ->
            onContinueClicked(view)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Inflate the layout for this fragment
        binding = OnBoardingSelectLanguageBinding.inflate(inflater, container, false)
        initUI()
        return binding.root
    }
}
