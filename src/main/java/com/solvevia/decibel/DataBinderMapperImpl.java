/*
 * Finds the binding class for the app's 28 layouts, so Android data binding can build the right
 * ViewDataBinding for an inflated view. A static SparseIntArray turns each R.layout id into an
 * index from 1 to 28. getDataBinder switches on that index and compares the view's tag with the
 * accepted tag strings for that layout. Six layouts also accept a "layout-land/" tag that selects
 * a separate landscape binding class. collectDependencies adds the library's base adapters mapper
 * and the com.solvevia.base mapper, so layouts that mapper knows are handled there rather than
 * here.
 */
package com.solvevia.decibel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.databinding.SubscriptionWelcomeBindingImpl;
import app.databinding.FragmentSettingsBindingImpl;
import app.databinding.ActivityMainBindingImpl;
import app.databinding.ListItemPlanOptionBindingImpl;
import app.databinding.FragmentSettingsGlossaryBindingImpl;
import app.databinding.PromoCardBindingImpl;
import app.databinding.SplMeterFragmentBindingImpl;
import app.databinding.SplMeterFragmentBindingLandImpl;
import app.databinding.RecordingItemBindingImpl;
import app.databinding.OverlayConfigsBindingImpl;
import app.databinding.MinimalSplBindingImpl;
import app.databinding.ThemePreviewItemBindingImpl;
import app.databinding.CalibrationBindingImpl;
import app.databinding.SplashScreenBindingImpl;
import app.databinding.UserReviewBindingImpl;
import app.databinding.CameraFragmentBindingImpl;
import app.databinding.CameraFragmentBindingLandImpl;
import app.databinding.MicPermissionBindingImpl;
import app.databinding.RecordingsFragmentBindingImpl;
import app.databinding.PaywallFragmentBindingImpl;
import app.databinding.DosimeterFragmentBindingImpl;
import app.databinding.SubscriptionPlanOptionsBindingImpl;
import app.databinding.LoudNoiseDetectionBindingImpl;
import app.databinding.SubscriptionSelectLanguageBindingImpl;
import app.databinding.PreviewPictureBindingImpl;
import app.databinding.SubscriptionSelectThemeBindingImpl;
import app.databinding.PreviewPictureBindingLandImpl;
import app.databinding.SubscriptionSelectThemeBindingLandImpl;
import app.databinding.PreviewVideoBindingImpl;
import app.databinding.SubscriptionThankYouBindingImpl;
import app.databinding.PreviewVideoBindingLandImpl;
import app.databinding.SubscriptionThankYouBindingLandImpl;
import app.databinding.RecordingDetailBindingImpl;
import app.databinding.HearingInfoDialogBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Layout resource id -> index of the binding handled in getDataBinder
    private static final SparseIntArray layoutIds;

    static {
        // The capacity of 28 equals the number of entries. Indices start at 1 because
        // SparseIntArray.get returns 0 for an absent key, and 0 is treated as "not handled here".
        SparseIntArray sparseIntArray = new SparseIntArray(28);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.activity_main, 1);
        layoutIds.put(R.layout.dialog_hearing_info, 2);
        layoutIds.put(R.layout.dialog_overlay_configs, 3);
        layoutIds.put(R.layout.fragment_calibration, 4);
        layoutIds.put(R.layout.fragment_camera, 5);
        layoutIds.put(R.layout.fragment_data, 6);
        layoutIds.put(R.layout.fragment_dosimeter, 7);
        layoutIds.put(R.layout.fragment_loud_noise_detection, 8);
        layoutIds.put(R.layout.fragment_preview_picture, 9);
        layoutIds.put(R.layout.fragment_preview_video, 10);
        layoutIds.put(R.layout.fragment_recording_detail, 11);
        layoutIds.put(R.layout.fragment_settings, 12);
        layoutIds.put(R.layout.fragment_settings_glossary, 13);
        layoutIds.put(R.layout.fragment_spl_meter, 14);
        layoutIds.put(R.layout.fragment_spl_minimal, 15);
        layoutIds.put(R.layout.fragment_splash_screen, 16);
        layoutIds.put(R.layout.fragment_subscription_mic_permission, 17);
        layoutIds.put(R.layout.fragment_subscription_paywall, 18);
        layoutIds.put(R.layout.fragment_subscription_plan_options, 19);
        layoutIds.put(R.layout.fragment_subscription_select_language, 20);
        layoutIds.put(R.layout.fragment_subscription_select_theme, 21);
        layoutIds.put(R.layout.fragment_subscription_thank_you, 22);
        layoutIds.put(R.layout.fragment_subscription_welcome, 23);
        layoutIds.put(R.layout.list_item_plan_option, 24);
        layoutIds.put(R.layout.list_item_promo_card, 25);
        layoutIds.put(R.layout.list_item_recording, 26);
        layoutIds.put(R.layout.list_item_theme_preview, 27);
        layoutIds.put(R.layout.list_item_user_review, 28);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2, holding the base adapters mapper first and the base module's mapper second.
        ArrayList mappers = new ArrayList(2);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // This mapper covers the four BindingIds layouts; this class has no entries for them.
        mappers.add(new com.solvevia.base.DataBinderMapperImpl());
        return mappers;
    }

    // Layouts with a landscape variant are told apart by the view's tag
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.fragment_dosimeter gives 7 and reaches case 7.
        // BindingIds.LIST_ITEM_SCALE_CHART is not a key here, so it gives 0 and the method returns
        // null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Each known layout must carry a tag. A null tag falls through to the RuntimeException
            // after the switch.
            Object tag = view.getTag();
            if (tag != null) {
                // Each case returns a new binding for an accepted tag or throws
                // IllegalArgumentException, quoting the received tag. No case falls through to the
                // next.
                switch (localizedLayoutId) {
                    case 1:
                        // Only the exact string "layout/activity_main_0" is accepted. Any other
                        // tag on this layout throws.
                        if ("layout/activity_main_0".equals(tag)) {
                            return new ActivityMainBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                    case 2:
                        if ("layout/dialog_hearing_info_0".equals(tag)) {
                            return new HearingInfoDialogBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for dialog_hearing_info is invalid. Received: " + tag);
                    case 3:
                        if ("layout/dialog_overlay_configs_0".equals(tag)) {
                            // dialog_overlay_configs is bound by OverlayConfigsBindingImpl. Class
                            // names here do not always follow the layout name.
                            return new OverlayConfigsBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for dialog_overlay_configs is invalid. Received: " + tag);
                    case 4:
                        if ("layout/fragment_calibration_0".equals(tag)) {
                            return new CalibrationBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_calibration is invalid. Received: " + tag);
                    case 5:
                        // The landscape tag is tested first here. Because the two strings differ,
                        // a tag matches at most one of them, so the order does not change the
                        // result.
                        if ("layout-land/fragment_camera_0".equals(tag)) {
                            return new CameraFragmentBindingLandImpl(bindingComponent, view);
                        }
                        if ("layout/fragment_camera_0".equals(tag)) {
                            return new CameraFragmentBindingImpl(bindingComponent, view);
                        }
                        // Reached for any tag other than the portrait or landscape camera tag, for
                        // example a tag from a different layout.
                        throw new IllegalArgumentException("The tag for fragment_camera is invalid. Received: " + tag);
                    case 6:
                        // fragment_data is bound by RecordingsFragmentBindingImpl.
                        if ("layout/fragment_data_0".equals(tag)) {
                            return new RecordingsFragmentBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_data is invalid. Received: " + tag);
                    case 7:
                        if ("layout/fragment_dosimeter_0".equals(tag)) {
                            return new DosimeterFragmentBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_dosimeter is invalid. Received: " + tag);
                    case 8:
                        if ("layout/fragment_loud_noise_detection_0".equals(tag)) {
                            return new LoudNoiseDetectionBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_loud_noise_detection is invalid. Received: " + tag);
                    case 9:
                        // The portrait tag comes first here, unlike the camera case. A tag still
                        // selects the same class either way.
                        if ("layout/fragment_preview_picture_0".equals(tag)) {
                            return new PreviewPictureBindingImpl(bindingComponent, view);
                        }
                        if ("layout-land/fragment_preview_picture_0".equals(tag)) {
                            return new PreviewPictureBindingLandImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_preview_picture is invalid. Received: " + tag);
                    case 10:
                        // Landscape is tested first, as for the camera layout.
                        if ("layout-land/fragment_preview_video_0".equals(tag)) {
                            return new PreviewVideoBindingLandImpl(bindingComponent, view);
                        }
                        if ("layout/fragment_preview_video_0".equals(tag)) {
                            return new PreviewVideoBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_preview_video is invalid. Received: " + tag);
                    case 11:
                        if ("layout/fragment_recording_detail_0".equals(tag)) {
                            // fragment_recording_detail is bound by RecordingDetailBindingImpl.
                            return new RecordingDetailBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_recording_detail is invalid. Received: " + tag);
                    case 12:
                        // fragment_settings and fragment_settings_glossary have separate indices,
                        // so each accepts only its own tag.
                        if ("layout/fragment_settings_0".equals(tag)) {
                            return new FragmentSettingsBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                    case 13:
                        if ("layout/fragment_settings_glossary_0".equals(tag)) {
                            return new FragmentSettingsGlossaryBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_settings_glossary is invalid. Received: " + tag);
                    case 14:
                        if ("layout/fragment_spl_meter_0".equals(tag)) {
                            return new SplMeterFragmentBindingImpl(bindingComponent, view);
                        }
                        if ("layout-land/fragment_spl_meter_0".equals(tag)) {
                            // The landscape spl meter layout is bound by SplMeterFragmentBindingLandImpl,
                            // not by SplMeterFragmentBindingImpl.
                            return new SplMeterFragmentBindingLandImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_spl_meter is invalid. Received: " + tag);
                    case 15:
                        if ("layout/fragment_spl_minimal_0".equals(tag)) {
                            // fragment_spl_minimal is bound by MinimalSplBindingImpl and has no
                            // landscape variant.
                            return new MinimalSplBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_spl_minimal is invalid. Received: " + tag);
                    case 16:
                        if ("layout/fragment_splash_screen_0".equals(tag)) {
                            // fragment_splash_screen is bound by SplashScreenBindingImpl.
                            return new SplashScreenBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_splash_screen is invalid. Received: " + tag);
                    case 17:
                        if ("layout/fragment_subscription_mic_permission_0".equals(tag)) {
                            // fragment_subscription_mic_permission is bound by
                            // MicPermissionBindingImpl.
                            return new MicPermissionBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_mic_permission is invalid. Received: " + tag);
                    case 18:
                        if ("layout/fragment_subscription_paywall_0".equals(tag)) {
                            // fragment_subscription_paywall is bound by
                            // PaywallFragmentBindingImpl.
                            return new PaywallFragmentBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_paywall is invalid. Received: " + tag);
                    case 19:
                        if ("layout/fragment_subscription_plan_options_0".equals(tag)) {
                            // fragment_subscription_plan_options is bound by
                            // SubscriptionPlanOptionsBindingImpl. Its list rows use
                            // list_item_plan_option, which has its own index of 24.
                            return new SubscriptionPlanOptionsBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_plan_options is invalid. Received: " + tag);
                    case 20:
                        if ("layout/fragment_subscription_select_language_0".equals(tag)) {
                            // fragment_subscription_select_language has only a portrait tag.
                            return new SubscriptionSelectLanguageBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_select_language is invalid. Received: " + tag);
                    case 21:
                        if ("layout/fragment_subscription_select_theme_0".equals(tag)) {
                            return new SubscriptionSelectThemeBindingImpl(bindingComponent, view);
                        }
                        if ("layout-land/fragment_subscription_select_theme_0".equals(tag)) {
                            // The landscape theme selection layout is bound by
                            // SubscriptionSelectThemeBindingLandImpl.
                            return new SubscriptionSelectThemeBindingLandImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_select_theme is invalid. Received: " + tag);
                    case 22:
                        if ("layout/fragment_subscription_thank_you_0".equals(tag)) {
                            return new SubscriptionThankYouBindingImpl(bindingComponent, view);
                        }
                        if ("layout-land/fragment_subscription_thank_you_0".equals(tag)) {
                            // The landscape thank-you layout is bound by
                            // SubscriptionThankYouBindingLandImpl.
                            return new SubscriptionThankYouBindingLandImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_thank_you is invalid. Received: " + tag);
                    case 23:
                        if ("layout/fragment_subscription_welcome_0".equals(tag)) {
                            // fragment_subscription_welcome is bound by SubscriptionWelcomeBindingImpl.
                            return new SubscriptionWelcomeBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_subscription_welcome is invalid. Received: " + tag);
                    case 24:
                        if ("layout/list_item_plan_option_0".equals(tag)) {
                            // The list item layouts, indices 24 to 28, each accept one portrait
                            // tag only.
                            return new ListItemPlanOptionBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for list_item_plan_option is invalid. Received: " + tag);
                    case 25:
                        if ("layout/list_item_promo_card_0".equals(tag)) {
                            // list_item_promo_card is bound by PromoCardBindingImpl.
                            return new PromoCardBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for list_item_promo_card is invalid. Received: " + tag);
                    case 26:
                        if ("layout/list_item_recording_0".equals(tag)) {
                            // list_item_recording is bound by RecordingItemBindingImpl.
                            return new RecordingItemBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for list_item_recording is invalid. Received: " + tag);
                    case 27:
                        if ("layout/list_item_theme_preview_0".equals(tag)) {
                            // list_item_theme_preview is bound by ThemePreviewItemBindingImpl.
                            return new ThemePreviewItemBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for list_item_theme_preview is invalid. Received: " + tag);
                    case 28:
                        if ("layout/list_item_user_review_0".equals(tag)) {
                            // list_item_user_review is bound by UserReviewBindingImpl.
                            return new UserReviewBindingImpl(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for list_item_user_review is invalid. Received: " + tag);
                    // Every value stored in layoutIds lies between 1 and 28, so each index
                    // reaching the switch has its own case.
                    default:
                        return null;
                }
            }
            // Only a known layout whose view has no tag reaches this throw.
            throw new RuntimeException("view must have a tag");
        }
        // Ids that are not keys, including every layout of the base module, end here with null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The array version never builds a binding. It returns null for a null or empty array, an
        // unknown layout, or a tagged first view, and throws only when the layout is known and
        // views[0] has no tag.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // Layouts are found through their ids alone here; no tag names a layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for every id; no BR id names are kept here.
        return null;
    }
}
