/*
 * Shows a ranked list of users as leaderboard rows, each with an avatar, a name and either a crown
 * or a rank number. The row layout given at construction is inflated for every holder. Binding
 * reads the inherited mList by position, and the inherited mCurrentFragment supplies the activity
 * and the context for image loading. A row whose wrapper holds no user keeps its place but is made
 * invisible and unclickable, so the other rows do not shift. Tapping a row opens that user's feed
 * through the hosting MainActivity.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IUserWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUser;

import java.util.List;

public class CategoryLeaderboardAdapter extends
    GenericScrollableAdapter<IUserWrapper, CategoryLeaderboardAdapter.UserViewHolder> {
  public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private CircleImageView followerImage;
    private TextView ranking;
    private RelativeLayout crownLayout;
    private TextView name;
    private TextView bio;

    public UserViewHolder(View itemView) {
      super(itemView);
      rootLayout = (RelativeLayout)itemView.findViewById(R.id.follow_root);
      followerImage = (CircleImageView)itemView.findViewById(R.id.follow_image);
      ranking = (TextView)itemView.findViewById(R.id.ranking);
      crownLayout = (RelativeLayout)itemView.findViewById(R.id.crown_layout);
      name = (TextView)itemView.findViewById(R.id.name);
      bio = (TextView)itemView.findViewById(R.id.bio);
      ranking.setTypeface(Utils.RobotoRegular(itemView.getContext()));
      // Default state: crown hidden, avatar shown and bio hidden; nothing else in this adapter
      // ever makes the bio visible.
      crownLayout.setVisibility(View.GONE);
      name.setTypeface(Utils.RobotoRegular(itemView.getContext()));
      bio.setTypeface(Utils.RobotoRegular(itemView.getContext()));
      followerImage.setVisibility(View.VISIBLE);
      bio.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
      itemView.setOnClickListener(this);
    }

    public void unsetOnClickListener() {
      itemView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
      // The user is looked up by the holder's current adapter position at click time, not at bind
      // time, so a row that has since moved still opens the right user. Any failure is logged
      // instead of crashing, such as a host activity that is not a MainActivity or a position of
      // -1 for a holder that is no longer attached.
      try {
        ((MainActivity)mCurrentFragment.getActivity()).replaceWithUserFeedFragment(mList.get(getAdapterPosition()).getIUser().getId(), true);
      } catch (Exception e) {
        L.e("App-Versy", "CategoryLeaderboardAdapter.UserViewHolder.onClick - exception", e);
      }
    }
  }

  /**
   * Layout resource id inflated for every row, whatever the view type.
   */
  private int mRowLayout;

  public CategoryLeaderboardAdapter(
      BaseNavigationListFragment currentFragment,
      List<IUserWrapper> users,
      int itemLayout) {
    super(currentFragment, users);
    mRowLayout = itemLayout;
  }

  @Override
  public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(mRowLayout, null);
    return new UserViewHolder(view);
  }

  @Override
  public void onBindViewHolder(UserViewHolder holder, int position) {
    // Holders are recycled, so each branch below sets visibility and the click listener both ways
    // instead of relying on the constructor defaults.
    IUserWrapper iUserWrapper = mList.get(position);
    IUser iUser = iUserWrapper.getIUser();
    if (iUser == null) {
      L.w("App-Versy", "CategoryLeaderboardAdapter.onBindViewHolder - iUser is null or not instance of IUser, iUser: " + iUser);
      holder.rootLayout.setVisibility(View.INVISIBLE);
      holder.unsetOnClickListener();
    } else {
      holder.rootLayout.setVisibility(View.VISIBLE);
      holder.setOnClickListener();
      String text;
      // The display name is used when present; otherwise the account name is shown.
      if (iUser.getDisplayName() != null) {
        text = iUser.getDisplayName();
      } else {
        text = iUser.getName();
      }
      holder.name.setText(text);
      if (position < mList.size()) {
        setImage(holder.followerImage, position);
      }
      // Crown stuff
      int ranking = iUserWrapper.getRanking();
      // Example: ranking 1 shows the crown and hides the number, while ranking 4 hides the crown
      // and shows "4". Both are set explicitly because a recycled holder may have shown the other
      // state.
      if (ranking == 1) {
        holder.crownLayout.setVisibility(View.VISIBLE);
        holder.ranking.setVisibility(View.GONE);
      } else {
        holder.crownLayout.setVisibility(View.GONE);
        holder.ranking.setVisibility(View.VISIBLE);
        holder.ranking.setText(Integer.toString(ranking));
      }
    }
  }

  private void setImage(CircleImageView imageView, int position) {
    // The view is cleared before each new image because the same holder is reused for different
    // users.
    GlideUtils.clear(imageView);
    IUser iUser = mList.get(position).getIUser();
    if (iUser != null) {
      IMedia iMedia = ModelUtils.getAvatar(iUser);
      // A missing avatar or an empty URL falls back to the bundled generic avatar without calling
      // the loader. Otherwise the same generic drawable is passed to the loader along with the
      // media.
      if (iMedia == null || TextUtils.isEmpty(iMedia.getMediaUrl())) {
        imageView.setImageResource(R.drawable.avatar_generic_lrg);
      } else {
        GlideUtils.loadIconImage(mCurrentFragment, imageView, iMedia, R.drawable.avatar_generic_lrg);
      }
    }
  }
}
