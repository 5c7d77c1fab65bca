package cn.privevex.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.privevex.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The Class MainMessageFragment_.
 */
public final class MainMessageFragment_ extends MainMessageFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects this fragment as the listener to be told when its views exist; fired from
   * onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is installed only while init_ and super.onCreate run, so registration in init_
    // lands on this fragment's notifier; the previous one is restored so outer or nested
    // components keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView; the lookups in onViewChanged
    // depend on it being set.
    return this.contentView_ == null ? null : (T) this.contentView_.findViewById(id);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The parent's view wins; fragment_message_list is inflated only if the parent returns null.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      this.contentView_ = inflater.inflate(R.layout.fragment_message_list, container, false);
    }
    return this.contentView_;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // Clears the view and widget references when the view is torn down so the fragment does not
    // retain the old hierarchy. The badge fields in the parent are not cleared here.
    this.contentView_ = null;
    this.msg_rl_notice = null;
    this.msg_rl_remind = null;
    this.msg_rl_care = null;
    this.msg_rl_exchange = null;
    this.msg_rl_evaluation = null;
    this.iv_disclosure1 = null;
    this.iv_disclosure2 = null;
    this.iv_disclosure3 = null;
    this.iv_disclosure4 = null;
    this.iv_disclosure5 = null;
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Must follow super.onViewCreated so widget binding and init() run after the parent's setup.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.msg_rl_notice = ((RelativeLayout)hasViews.internalFindViewById(R.id.msg_rl_notice));
    this.msg_rl_remind = ((RelativeLayout)hasViews.internalFindViewById(R.id.msg_rl_remind));
    this.msg_rl_care = ((RelativeLayout)hasViews.internalFindViewById(R.id.msg_rl_care));
    this.msg_rl_exchange = ((RelativeLayout)hasViews.internalFindViewById(R.id.msg_rl_exchange));
    this.msg_rl_evaluation = ((RelativeLayout)hasViews.internalFindViewById(R.id.msg_rl_evaluation));
    this.iv_disclosure1 = ((ImageView)hasViews.internalFindViewById(R.id.iv_disclosure1));
    this.iv_disclosure2 = ((ImageView)hasViews.internalFindViewById(R.id.iv_disclosure2));
    this.iv_disclosure3 = ((ImageView)hasViews.internalFindViewById(R.id.iv_disclosure3));
    this.iv_disclosure4 = ((ImageView)hasViews.internalFindViewById(R.id.iv_disclosure4));
    this.iv_disclosure5 = ((ImageView)hasViews.internalFindViewById(R.id.iv_disclosure5));
    // Listeners are attached only to rows actually found, so a missing id silently leaves that row
    // unclickable.
    if (this.msg_rl_notice != null) {
      this.msg_rl_notice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainMessageFragment_.this.onClicked(view);
        }
      });
    }
    if (this.msg_rl_remind != null) {
      this.msg_rl_remind.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainMessageFragment_.this.onClicked(view);
        }
      });
    }
    if (this.msg_rl_care != null) {
      this.msg_rl_care.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainMessageFragment_.this.onClicked(view);
        }
      });
    }
    if (this.msg_rl_exchange != null) {
      this.msg_rl_exchange.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainMessageFragment_.this.onClicked(view);
        }
      });
    }
    if (this.msg_rl_evaluation != null) {
      this.msg_rl_evaluation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainMessageFragment_.this.onClicked(view);
        }
      });
    }
    // Runs after all widgets are bound, since init() builds badges around the disclosure icons.
    init();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainMessageFragment>
  {
    public MainMessageFragment build()
    {
      MainMessageFragment_ fragment_ = new MainMessageFragment_();
      // Builder arguments are set before the fragment is returned, so they persist across
      // recreation.
      fragment_.setArguments(this.args);
      return fragment_;
    }
  }
}
