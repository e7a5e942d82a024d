/*
 * Lets the user pick the app language during onboarding, then moves on to the microphone step.
 * initUI builds one radio button per entry of the language_names array. It checks the index saved
 * in Prefs and only then attaches the change listener, so restoring the saved choice applies the
 * language without storing it again or logging analytics. Each user choice stores the button's
 * position, passes it to MainActivity.setLanguage, refreshes visible titles through
 * updateMenuTitles and logs the matching entry of language_codes.
 */
package com.solvevia.decibel.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.SubscriptionSelectLanguageBinding
import navigation.SelectLanguageDirections
import com.pixplicity.easyprefs.library.Prefs
import settings.resolveThemeAttribute

class SelectLanguageFragment : Fragment() {
    private lateinit var binding: SubscriptionSelectLanguageBinding

    private fun initUI() {
        val languageNames = resources.getStringArray(R.array.language_names)
        for (languageName in languageNames) {
            val radioButton = RadioButton(requireContext())
            // Generated ids let RadioGroup check and report the selection; the language itself is
            // identified by child position, not by this id.
            radioButton.id = View.generateViewId()
            radioButton.text = languageName
            // getDimension returns pixels as a float, and toInt truncates, e.g. 16.5 becomes 16.
            val sectionPadding = resources.getDimension(R.dimen.section_padding).toInt()
            radioButton.setPadding(
                sectionPadding, sectionPadding, sectionPadding, sectionPadding,
            )
            radioButton.setTextColor(
                requireContext().resolveThemeAttribute(R.attr.myTextColor)
            )
            binding.languageRadioGroup.addView(radioButton)
        }


        // Default 0 selects the first listed language when nothing is stored; an index at or
        // beyond the child count leaves no button checked and skips setLanguage.
        val selectedIndex = Prefs.getInt(getString(R.string.settingKeyLanguage), 0)
        for (i in 0 until binding.languageRadioGroup.childCount) {
            if (i == selectedIndex) {
                binding.languageRadioGroup.check(binding.languageRadioGroup.getChildAt(i).id)

                (activity as MainActivity).setLanguage(selectedIndex)
                updateMenuTitles()

                break
            }
        }

        binding.languageRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            onLanguageChecked(group, checkedId)
        }

        binding.continueButton.setOnClickListener { b -> onContinueClicked(b) }
    }


    // region Callbacks
    private fun onContinueClicked(view: View) {
        val currentDestination = findNavController().currentDestination
        // Navigation runs only from this screen's own destination, so a repeated tap after the
        // first navigate does not look up toMicPermission from the next screen and throw; the
        // analytics event below is logged either way.
        if (currentDestination?.id == R.id.fragment_select_language) {
            val action = SelectLanguageDirections.toMicPermission()
            findNavController().navigate(action)
        }


        // Analytics
        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param(
            "item_name", "MicPermissionFragment"
        )
        bundle.param(
            "source", "MicPermissionFragment"
        )
        analytics.logEvent("select_content", bundle.bundle)
    }

    private fun onLanguageChecked(group: RadioGroup, selectedId: Int) {
        val selectedRadioButton = group.findViewById<View>(selectedId)
        // The stored value is the child position, so the order of language_names defines it, e.g.
        // tapping the third button stores 2.
        val index = group.indexOfChild(selectedRadioButton)
        Prefs.putInt(
            getString(R.string.settingKeyLanguage), index
        )

        (activity as MainActivity).setLanguage(index)

        updateMenuTitles()

        // FIREBASE: Record Language Change
        val languageCodes = resources.getStringArray(R.array.language_codes)
        // language_codes must list codes in the same order as language_names and have at least as
        // many entries, because the child index selects the code directly.
        val firebaseLanguageCode = languageCodes[index]!!

        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param("item_name", "onboard_language")
        bundle.param("value", firebaseLanguageCode)
        analytics.logEvent("select_item", bundle.bundle)
    }

    private fun updateMenuTitles() {
        // Re-read from string resources after every setLanguage call, so the visible labels are
        // refreshed along with the choice.
        binding.continueButton.text = getString(R.string.ids_continue)
        binding.selectLanguageText.text = getString(R.string.ids_select_your_language)

        // Null when the host is not MainActivity; then only the two labels on this screen are
        // refreshed.
        val bottomNavBar =
            (activity as? MainActivity)?.binding?.bottomNavBar
        val menu = bottomNavBar?.menu
        if (menu != null) {
            menu.findItem(R.id.nav_item_camera).title =
                getString(R.string.ids_camera)
            menu.findItem(R.id.nav_item_dosimeter).title =
                getString(R.string.ids_dosimeter)
            menu.findItem(R.id.nav_item_spl).title =
                getString(R.string.ids_meter)
            menu.findItem(R.id.nav_item_data).title =
                getString(R.string.ids_data)
            menu.findItem(R.id.nav_item_settings).title =
                getString(R.string.ids_settings)
        }
    }
    // endregion Callbacks

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SubscriptionSelectLanguageBinding.inflate(inflater, container, false)
        initUI()

        return binding.root
    }
}
