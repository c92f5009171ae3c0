/*
 * Row for a recommended contact. It builds on the base contact row and wires an accept button and
 * an ignore button. Each button queues a command on the observer keyed by the contact id. If a
 * progress dialog was set, the button also shows it with a message naming the contact. Accepting
 * first writes the contact's phone number and nickname to the phone book. The row hides last seen,
 * last message and the active indicator, and it provides no row click or long click listener.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.recommended.AcceptRecommendationCommandApi;
import com.lanleria.torch.command.app.recommended.IgnoreRecommendedContactApi;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

/**
 * Contains the various sub views that make up a recommended contact as well as their behavior.
 * <p/>
 * The accept and ignore buttons send the matching command and show the progress dialog, if one is set.
 */
public class RecommendedContactViewTag extends ContactViewTag {

  /**
   * These views are looked up through getView while the fields are initialised, so each lookup
   * runs once per tag instance.
   */
  protected TextView      nickName      = (TextView) getView(R.id.textview_contact_name);
  protected ImageView     ignore        = (ImageView) getView(R.id.imageview_recommended_contact_ignore);
  protected ImageView     accept        = (ImageView) getView(R.id.imageview_recommended_contact_accept);
  protected CroppedNetworkImageView imageView     = (CroppedNetworkImageView) getView(R.id.contact_brief_pic);
  protected ImageView activeImageView = (ImageView) getView(R.id.imageview_active_user);

  /**
   * Optional and null until setProgressDialog is called; without it, accept and ignore only queue
   * their commands and give no visible feedback.
   */
  private ProgressDialog dialog;

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_recommended_contact_brief;
  }

  @Override
  public void populate(final UserTriggeredEventObserver observer, final Activity activity, final Contact contact, final String filterText, final int position) {
    // The base class fills the shared contact views first, so the visibility changes at the end of
    // this method are the last ones applied to those views.
    super.populate(observer, activity, contact, filterText, position);

    // The position is stored as the button's tag, but the click handlers act on the captured
    // contact, not on this tag.
    accept.setTag(position);

    // A new listener replaces the old one on every populate, so a reused row acts on the contact
    // it currently shows.
    accept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onAcceptClickListener(activity, observer, contact);
      }
    });

    ignore.setTag(position);

    ignore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onRejectClickListener(observer, contact);
      }
    });

    // lastSeen and lastMessage are inherited from ContactViewTag.
    lastSeen.setVisibility(View.GONE);
    lastMessage.setVisibility(View.GONE);
    activeImageView.setVisibility(View.GONE);
  }

  public void setProgressDialog(ProgressDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * The phone book entry is written before the command is queued. The dialog is only shown here
   * and is never dismissed in this class.
   */
  public void onAcceptClickListener(Activity activity, UserTriggeredEventObserver observer, Contact recommendedContact) {
    UserUtils.addContactToPhoneBook(recommendedContact.getPhoneNo(), recommendedContact.getNickName(), activity);
    observer.addCommand(new AcceptRecommendationCommandApi(observer, recommendedContact.getId()));
    if (dialog != null) {
      dialog.setMessage(TorchApplication.instance.getString(R.string.accepting_recommended_contact, recommendedContact.getNickName()));
      dialog.show();
    }
  }

  /**
   * Unlike accept, ignore touches no phone book entry and only queues the command keyed by the
   * contact id.
   */
  public void onRejectClickListener(UserTriggeredEventObserver observer, Contact recommendedContact) {
    observer.addCommand(new IgnoreRecommendedContactApi(observer, recommendedContact.getId()));
    if (dialog != null) {
      dialog.setMessage(TorchApplication.instance.getString(R.string.ignoring_recommended_contact, recommendedContact.getNickName()));
      dialog.show();
    }
  }

  @Override
  protected View.OnLongClickListener getLongCLickListener(UserTriggeredEventObserver observer, Activity activity, Contact contact) {
    return null;
  }

  @Override
  protected View.OnClickListener getRowClickListener(final UserTriggeredEventObserver observer, final Activity activity, Contact contact) {
    return null;
  }

}
