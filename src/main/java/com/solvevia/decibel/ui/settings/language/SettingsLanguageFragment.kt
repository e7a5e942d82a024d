/*
 * Lists every language from the language_codes and country_codes resource arrays and marks the
 * ones MainActivity reports as installed. initUI creates the adapter with the stored language
 * setting, then loadLanguagePacks fills it. A click or a long click asks MainActivity to change
 * the language and refreshes the toolbar title. The toolbar's navigation button goes back through
 * the NavController.
 */
package com.solvevia.decibel.ui.settings.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import com.solvevia.decibel.ui.onboarding.select_language.LanguagePackAdapter

import databinding.SettingsLanguageBinding
import languagepack.LanguagePack
import settings.SettingsStore
import viewmodel.LanguageViewModel

class SettingsLanguageFragment : Fragment() {

    private lateinit var languagePackListAdapter: LanguagePackAdapter
    private lateinit var binding: SettingsLanguageBinding
    private val viewModel: LanguageViewModel by activityViewModels()
    /**
     * The same list is reused: each call to loadLanguagePacks clears it and fills it again.
     */
    private val languagePacks: MutableList<LanguagePack> = emptyList<LanguagePack>().toMutableList()

    private fun onNavigateUpClicked(view: View) {
        navigateUp()
    }

    private fun navigateUp() {
        findNavController().navigateUp()
    }

    private fun loadLanguagePacks() {
        languagePacks.clear()

        // The two arrays are read in parallel by index, so country_codes needs at least as many
        // entries as language_codes.
        val languageCodes = resources.getStringArray(R.array.language_codes)
        val countryCodes =
            resources.getStringArray(R.array.country_codes)
        // Falls back to an empty list when the activity is not a MainActivity or the manager gives
        // null, which leaves every pack unselected.
        val selectedLanguagePacks =
            (activity as? MainActivity)?.getLanguageInstallManager()?.getInstalledLanguages() ?: emptyList()
        // Each pack's id is its array index, and isSelected means installed; for example, if the
        // second language code is installed, the pack at index 1 gets isSelected true.
        for (i in languageCodes.indices) {
            val isSelected =
                selectedLanguagePacks.contains(languageCodes[i])

            languagePacks.add(
                LanguagePack(
                    i, languageCodes[i],
                    countryCodes[i], isSelected
                )
            )
        }
        languagePackListAdapter.submitList(languagePacks)
        // Makes every row rebind, since the same list instance is submitted on every load.
        languagePackListAdapter.notifyDataSetChanged()
    }

    private fun updateTitle() {
        binding.toolbar.title = getString(R.string.ids_language)
    }

    private fun initUI() {
        binding.toolbar.setNavigationOnClickListener { onNavigateUpClicked(it) }
        val selectedLanguagePack =
            SettingsStore.getString(getString(R.string.settingKeyLanguage))
        // Created here, before loadLanguagePacks submits to it; until then the lateinit field is
        // unset.
        languagePackListAdapter =
            LanguagePackAdapter(selectedLanguagePack)
        binding.languagePackRecyclerView.adapter = languagePackListAdapter
        loadLanguagePacks()
        languagePackListAdapter.setOnLanguagePackClickListener(object :
            LanguagePackAdapter.OnLanguagePackClickListener {
            override fun onLanguagePackClick(languagePack: LanguagePack) {
                (activity as? MainActivity)?.changeLanguage(languagePack.languageCode)
                // Re-reads the title string so it follows the newly applied language.
                updateTitle()
            }
        })
        languagePackListAdapter.setOnLanguagePackLongClickListener(object :
            LanguagePackAdapter.OnLanguagePackLongClickListener {
            override fun onLanguagePackLongClick(languagePack: LanguagePack) {
                (activity as? MainActivity)?.changeLanguage(languagePack.languageCode)
                updateTitle()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SettingsLanguageBinding.inflate(
            inflater,
            container,
            false
        )
        initUI()
        return binding.root
    }
}
