/*
 * Binds the views of the profile dialog layout to typed public fields, so callers can reach each
 * text input, info button, the switch and the submit button without looking them up. Callers
 * either use inflate, which inflates R.layout.profile_dialog and hands the result to bind, or call
 * bind on a view they already inflated. bind looks up each required child in a fixed order and
 * builds an instance only after every lookup succeeds. The first view not found stops the search
 * and raises a NullPointerException naming its resource id.
 */
package com.bradevan.phonesecurityalarmsystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradevan.phonesecurityalarmsystem.R;

public final class ProfileDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button allowDataIdInfo;

  @NonNull
  public final View background2;

  @NonNull
  public final Button backupEmailIdInfo;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etMsg;

  @NonNull
  public final EditText etPsw;

  @NonNull
  public final EditText etTrustedNr;

  @NonNull
  public final LinearLayout linearText;

  @NonNull
  public final Button passwordIdInfo;

  @NonNull
  public final RelativeLayout relativelayout2;

  @NonNull
  public final Button secretMessageIdInfo;

  @NonNull
  public final Button submitBtn;

  @NonNull
  public final Switch swData;

  @NonNull
  public final TextView title2;

  @NonNull
  public final Button trustedNrInfo;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after every
   * lookup has returned non-null; every field is therefore set.
   */
  private ProfileDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button allowDataIdInfo, @NonNull View background2,
      @NonNull Button backupEmailIdInfo, @NonNull EditText etEmail, @NonNull EditText etMsg,
      @NonNull EditText etPsw, @NonNull EditText etTrustedNr, @NonNull LinearLayout linearText,
      @NonNull Button passwordIdInfo, @NonNull RelativeLayout relativelayout2,
      @NonNull Button secretMessageIdInfo, @NonNull Button submitBtn, @NonNull Switch swData,
      @NonNull TextView title2, @NonNull Button trustedNrInfo) {
    this.rootView = rootView;
    this.allowDataIdInfo = allowDataIdInfo;
    this.background2 = background2;
    this.backupEmailIdInfo = backupEmailIdInfo;
    this.etEmail = etEmail;
    this.etMsg = etMsg;
    this.etPsw = etPsw;
    this.etTrustedNr = etTrustedNr;
    this.linearText = linearText;
    this.passwordIdInfo = passwordIdInfo;
    this.relativelayout2 = relativelayout2;
    this.secretMessageIdInfo = secretMessageIdInfo;
    this.submitBtn = submitBtn;
    this.swData = swData;
    this.title2 = title2;
    this.trustedNrInfo = trustedNrInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false give an unattached root whose layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and attaches by hand below, because inflating with true would
    // return the parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.profile_dialog, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException, so callers that
    // attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of the profile_dialog layout; it fails on any tree missing one of the fifteen
   * ids.
   */
  @NonNull
  public static ProfileDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Each break leaves this block with id still holding the failed lookup, so the code after the
    // block reports the right view. For example, if etMsg is absent, id is R.id.etMsg and the
    // lookups for etPsw onward never run. Reaching the return means all fifteen were found.
    missingId: {
      id = R.id.allowDataIdInfo;
      Button allowDataIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (allowDataIdInfo == null) {
        break missingId;
      }

      id = R.id.background2;
      View background2 = ViewBindings.findChildViewById(rootView, id);
      if (background2 == null) {
        break missingId;
      }

      id = R.id.backupEmailIdInfo;
      Button backupEmailIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (backupEmailIdInfo == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etMsg;
      EditText etMsg = ViewBindings.findChildViewById(rootView, id);
      if (etMsg == null) {
        break missingId;
      }

      id = R.id.etPsw;
      EditText etPsw = ViewBindings.findChildViewById(rootView, id);
      if (etPsw == null) {
        break missingId;
      }

      id = R.id.etTrustedNr;
      EditText etTrustedNr = ViewBindings.findChildViewById(rootView, id);
      if (etTrustedNr == null) {
        break missingId;
      }

      id = R.id.linearText;
      LinearLayout linearText = ViewBindings.findChildViewById(rootView, id);
      if (linearText == null) {
        break missingId;
      }

      id = R.id.passwordIdInfo;
      Button passwordIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (passwordIdInfo == null) {
        break missingId;
      }

      id = R.id.relativelayout2;
      RelativeLayout relativelayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativelayout2 == null) {
        break missingId;
      }

      id = R.id.secretMessageIdInfo;
      Button secretMessageIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (secretMessageIdInfo == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      Button submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.swData;
      Switch swData = ViewBindings.findChildViewById(rootView, id);
      if (swData == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.trustedNrInfo;
      Button trustedNrInfo = ViewBindings.findChildViewById(rootView, id);
      if (trustedNrInfo == null) {
        break missingId;
      }

      // The root cast happens only here, after all child lookups succeed, so a missing child is
      // reported before a wrong root type.
      return new ProfileDialogBinding((RelativeLayout) rootView, allowDataIdInfo, background2,
          backupEmailIdInfo, etEmail, etMsg, etPsw, etTrustedNr, linearText, passwordIdInfo,
          relativelayout2, secretMessageIdInfo, submitBtn, swData, title2, trustedNrInfo);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
