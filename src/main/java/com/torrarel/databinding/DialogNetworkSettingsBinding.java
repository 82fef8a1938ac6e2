/*
 * Binds the dialog_network_settings layout, a ScrollView root, to twenty-five typed views:
 * switches, seek bars with text views, spinners, radio buttons with a radio group, and two
 * buttons. inflate creates the root and always passes it to bind. bind resolves each child by id
 * in alphabetical order of field name and hands all of them to the private constructor in that
 * same order. If any id has no view, bind stops at that one and throws, so a partially filled
 * holder never exists. Nothing here reads or changes any view's state; it only collects
 * references.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNetworkSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the four SeekBar fields has a TextView field with the same name stem: autoDeleteDays,
   * bufferSize, logInterval and maxFiles. This class keeps them as separate references and does
   * nothing to keep the text in step with the bar.
   */
  @NonNull
  public final SeekBar autoDeleteDaysSeekBar;

  @NonNull
  public final TextView autoDeleteDaysText;

  /**
   * Switch here is android.widget.Switch, so callers must treat these nine fields as that type;
   * assigning them to another switch class will not compile.
   */
  @NonNull
  public final Switch autoDeleteSwitch;

  @NonNull
  public final Switch autoFileCreationSwitch;

  @NonNull
  public final Switch autoMonitoringSwitch;

  @NonNull
  public final SeekBar bufferSizeSeekBar;

  @NonNull
  public final TextView bufferSizeText;

  /**
   * The two Spinners are exposed as they were inflated. Whatever entries they show come from the
   * layout or from callers, not from this class.
   */
  @NonNull
  public final Spinner fileFormatSpinner;

  @NonNull
  public final Switch fileLoggingSwitch;

  @NonNull
  public final Spinner filePeriodSpinner;

  @NonNull
  public final Switch fingerprintingDetectionSwitch;

  /**
   * The three RadioButtons and riskThresholdRadioGroup are looked up independently by id, and the
   * holder does not check which buttons belong to the group.
   */
  @NonNull
  public final RadioButton highRiskRadio;

  @NonNull
  public final SeekBar logIntervalSeekBar;

  @NonNull
  public final TextView logIntervalText;

  @NonNull
  public final RadioButton lowRiskRadio;

  /**
   * manageFilesButton and saveSettingsButton are the only Button fields, and no click handling is
   * attached here.
   */
  @NonNull
  public final Button manageFilesButton;

  @NonNull
  public final SeekBar maxFilesSeekBar;

  @NonNull
  public final TextView maxFilesText;

  @NonNull
  public final RadioButton mediumRiskRadio;

  @NonNull
  public final Switch privacyViolationDetectionSwitch;

  @NonNull
  public final RadioGroup riskThresholdRadioGroup;

  @NonNull
  public final Button saveSettingsButton;

  @NonNull
  public final Switch showNotificationsSwitch;

  @NonNull
  public final Switch suspiciousAlertsSwitch;

  @NonNull
  public final Switch trackingDetectionSwitch;

  /**
   * Parameters arrive in the same alphabetical order in which bind looks the views up. Several
   * share a type, so swapping two arguments of the same type would still compile but bind the
   * wrong view to a field.
   */
  private DialogNetworkSettingsBinding(@NonNull ScrollView rootView,
      @NonNull SeekBar autoDeleteDaysSeekBar, @NonNull TextView autoDeleteDaysText,
      @NonNull Switch autoDeleteSwitch, @NonNull Switch autoFileCreationSwitch,
      @NonNull Switch autoMonitoringSwitch, @NonNull SeekBar bufferSizeSeekBar,
      @NonNull TextView bufferSizeText, @NonNull Spinner fileFormatSpinner,
      @NonNull Switch fileLoggingSwitch, @NonNull Spinner filePeriodSpinner,
      @NonNull Switch fingerprintingDetectionSwitch, @NonNull RadioButton highRiskRadio,
      @NonNull SeekBar logIntervalSeekBar, @NonNull TextView logIntervalText,
      @NonNull RadioButton lowRiskRadio, @NonNull Button manageFilesButton,
      @NonNull SeekBar maxFilesSeekBar, @NonNull TextView maxFilesText,
      @NonNull RadioButton mediumRiskRadio, @NonNull Switch privacyViolationDetectionSwitch,
      @NonNull RadioGroup riskThresholdRadioGroup, @NonNull Button saveSettingsButton,
      @NonNull Switch showNotificationsSwitch, @NonNull Switch suspiciousAlertsSwitch,
      @NonNull Switch trackingDetectionSwitch) {
    this.rootView = rootView;
    this.autoDeleteDaysSeekBar = autoDeleteDaysSeekBar;
    this.autoDeleteDaysText = autoDeleteDaysText;
    this.autoDeleteSwitch = autoDeleteSwitch;
    this.autoFileCreationSwitch = autoFileCreationSwitch;
    this.autoMonitoringSwitch = autoMonitoringSwitch;
    this.bufferSizeSeekBar = bufferSizeSeekBar;
    this.bufferSizeText = bufferSizeText;
    this.fileFormatSpinner = fileFormatSpinner;
    this.fileLoggingSwitch = fileLoggingSwitch;
    this.filePeriodSpinner = filePeriodSpinner;
    this.fingerprintingDetectionSwitch = fingerprintingDetectionSwitch;
    this.highRiskRadio = highRiskRadio;
    this.logIntervalSeekBar = logIntervalSeekBar;
    this.logIntervalText = logIntervalText;
    this.lowRiskRadio = lowRiskRadio;
    this.manageFilesButton = manageFilesButton;
    this.maxFilesSeekBar = maxFilesSeekBar;
    this.maxFilesText = maxFilesText;
    this.mediumRiskRadio = mediumRiskRadio;
    this.privacyViolationDetectionSwitch = privacyViolationDetectionSwitch;
    this.riskThresholdRadioGroup = riskThresholdRadioGroup;
    this.saveSettingsButton = saveSettingsButton;
    this.showNotificationsSwitch = showNotificationsSwitch;
    this.suspiciousAlertsSwitch = suspiciousAlertsSwitch;
    this.trackingDetectionSwitch = trackingDetectionSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, attach is always false here, so the method returns the layout root
    // itself, which bind then casts to ScrollView.
    View root = inflater.inflate(R.layout.dialog_network_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // With twenty-five lookups, a layout missing several ids reports only the first one in
    // alphabetical order. For example, if both bufferSizeText and maxFilesText are absent, id
    // stops at R.id.bufferSizeText and maxFilesText is never searched.
    missingId: {
      id = R.id.autoDeleteDaysSeekBar;
      // Each lookup is generic over its return type, so the variable's declared type decides the
      // cast. A view with this id but another class fails with ClassCastException instead of
      // taking the break.
      SeekBar autoDeleteDaysSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (autoDeleteDaysSeekBar == null) {
        break missingId;
      }

      id = R.id.autoDeleteDaysText;
      TextView autoDeleteDaysText = ViewBindings.findChildViewById(rootView, id);
      if (autoDeleteDaysText == null) {
        break missingId;
      }

      id = R.id.autoDeleteSwitch;
      Switch autoDeleteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoDeleteSwitch == null) {
        break missingId;
      }

      id = R.id.autoFileCreationSwitch;
      Switch autoFileCreationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoFileCreationSwitch == null) {
        break missingId;
      }

      id = R.id.autoMonitoringSwitch;
      Switch autoMonitoringSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoMonitoringSwitch == null) {
        break missingId;
      }

      id = R.id.bufferSizeSeekBar;
      SeekBar bufferSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bufferSizeSeekBar == null) {
        break missingId;
      }

      id = R.id.bufferSizeText;
      TextView bufferSizeText = ViewBindings.findChildViewById(rootView, id);
      if (bufferSizeText == null) {
        break missingId;
      }

      id = R.id.fileFormatSpinner;
      Spinner fileFormatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fileFormatSpinner == null) {
        break missingId;
      }

      id = R.id.fileLoggingSwitch;
      Switch fileLoggingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fileLoggingSwitch == null) {
        break missingId;
      }

      id = R.id.filePeriodSpinner;
      Spinner filePeriodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (filePeriodSpinner == null) {
        break missingId;
      }

      id = R.id.fingerprintingDetectionSwitch;
      Switch fingerprintingDetectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintingDetectionSwitch == null) {
        break missingId;
      }

      // highRiskRadio sorts between the detection switches and the log interval views, so the
      // three risk buttons are not fetched next to each other or next to riskThresholdRadioGroup.
      id = R.id.highRiskRadio;
      RadioButton highRiskRadio = ViewBindings.findChildViewById(rootView, id);
      if (highRiskRadio == null) {
        break missingId;
      }

      id = R.id.logIntervalSeekBar;
      SeekBar logIntervalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (logIntervalSeekBar == null) {
        break missingId;
      }

      id = R.id.logIntervalText;
      TextView logIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (logIntervalText == null) {
        break missingId;
      }

      id = R.id.lowRiskRadio;
      RadioButton lowRiskRadio = ViewBindings.findChildViewById(rootView, id);
      if (lowRiskRadio == null) {
        break missingId;
      }

      id = R.id.manageFilesButton;
      Button manageFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (manageFilesButton == null) {
        break missingId;
      }

      id = R.id.maxFilesSeekBar;
      SeekBar maxFilesSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (maxFilesSeekBar == null) {
        break missingId;
      }

      id = R.id.maxFilesText;
      TextView maxFilesText = ViewBindings.findChildViewById(rootView, id);
      if (maxFilesText == null) {
        break missingId;
      }

      id = R.id.mediumRiskRadio;
      RadioButton mediumRiskRadio = ViewBindings.findChildViewById(rootView, id);
      if (mediumRiskRadio == null) {
        break missingId;
      }

      id = R.id.privacyViolationDetectionSwitch;
      Switch privacyViolationDetectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacyViolationDetectionSwitch == null) {
        break missingId;
      }

      // The group is looked up after all three radio buttons, so a missing group is reported only
      // once every button has been found.
      id = R.id.riskThresholdRadioGroup;
      RadioGroup riskThresholdRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (riskThresholdRadioGroup == null) {
        break missingId;
      }

      id = R.id.saveSettingsButton;
      Button saveSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSettingsButton == null) {
        break missingId;
      }

      id = R.id.showNotificationsSwitch;
      Switch showNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.suspiciousAlertsSwitch;
      Switch suspiciousAlertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (suspiciousAlertsSwitch == null) {
        break missingId;
      }

      id = R.id.trackingDetectionSwitch;
      Switch trackingDetectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trackingDetectionSwitch == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups returned non-null. The ScrollView cast matches
      // getRoot's return type and throws ClassCastException for any other root.
      return new DialogNetworkSettingsBinding((ScrollView) rootView, autoDeleteDaysSeekBar,
          autoDeleteDaysText, autoDeleteSwitch, autoFileCreationSwitch, autoMonitoringSwitch,
          bufferSizeSeekBar, bufferSizeText, fileFormatSpinner, fileLoggingSwitch, filePeriodSpinner,
          fingerprintingDetectionSwitch, highRiskRadio, logIntervalSeekBar, logIntervalText,
          lowRiskRadio, manageFilesButton, maxFilesSeekBar, maxFilesText, mediumRiskRadio,
          privacyViolationDetectionSwitch, riskThresholdRadioGroup, saveSettingsButton,
          showNotificationsSwitch, suspiciousAlertsSwitch, trackingDetectionSwitch);
    }
    // Runs only after a break, with id naming the view that came back null; getResourceName yields
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers never receive a holder with an empty
    // field, and inflate passes the exception on unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
