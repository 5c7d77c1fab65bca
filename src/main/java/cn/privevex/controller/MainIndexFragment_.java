package cn.privevex.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.view.CircleImageView;
import cn.privevex.view.HorizontalListView;
import cn.privevex.view.Kanner;
import cn.privevex.view.ListViewForScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The Class MainIndexFragment_.
 */
public final class MainIndexFragment_ extends MainIndexFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects this fragment as the listener to be told when its views exist; it is handed to
   * onViewCreated to trigger the lookups in onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped in only for the span of init_ and super.onCreate, so listeners
    // registered during that span attach to this fragment; the previous one is restored afterwards
    // so nested fragments keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /* (non-Javadoc)
   * @see org.androidannotations.api.view.HasViews#internalFindViewById(int)
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView, which is why every listener hookup
    // in onViewChanged is null-guarded.
    return this.contentView_ == null ? null : (T) this.contentView_.findViewById(id);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A subclass-supplied view takes precedence; the annotated layout is inflated only when the
    // parent returns null.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      this.contentView_ = inflater.inflate(R.layout.fragment_main_index, container, false);
    }
    return this.contentView_;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // Dropping the view and every bound widget here keeps the destroyed view tree from being held
    // while the fragment instance lives on, for example on the back stack.
    this.contentView_ = null;
    this.mRefreshScrollView = null;
    this.mHealthCircleImageView = null;
    this.mKannerImageView = null;
    this.doctorListView = null;
    this.recordsListView = null;
    this.healthyNewsListView = null;
    this.iv_avatar = null;
    this.progressBar = null;
    this.tv_calorie = null;
    this.tv_distance = null;
    this.layout_publicRank = null;
    this.tv_publicRank = null;
    this.l_doctor_online = null;
    this.l_service_pack = null;
    this.my_sport = null;
    this.l_family_love = null;
    this.healthyTree = null;
    this.activity_img_ll = null;
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated, so the parent's setup is done before widgets are bound and
    // init() runs.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup may yield null if the id is missing from the inflated layout; the casts assume
    // the layout declares these exact view types.
    this.mRefreshScrollView = ((PullToRefreshScrollView)hasViews.internalFindViewById(R.id.main_home_sv));
    this.mHealthCircleImageView = ((ImageView)hasViews.internalFindViewById(R.id.health_circle_iv));
    this.mKannerImageView = ((Kanner)hasViews.internalFindViewById(R.id.kanner));
    this.doctorListView = ((HorizontalListView)hasViews.internalFindViewById(R.id.lv_doctor_online));
    this.recordsListView = ((HorizontalListView)hasViews.internalFindViewById(R.id.health_record_list));
    this.healthyNewsListView = ((ListViewForScrollView)hasViews.internalFindViewById(R.id.lv_healthyNews));
    this.iv_avatar = ((CircleImageView)hasViews.internalFindViewById(R.id.iv_avatar));
    this.progressBar = ((ProgressBar)hasViews.internalFindViewById(R.id.progressBar));
    this.tv_calorie = ((TextView)hasViews.internalFindViewById(R.id.tv_calorie));
    this.tv_distance = ((TextView)hasViews.internalFindViewById(R.id.tv_distance));
    this.layout_publicRank = ((LinearLayout)hasViews.internalFindViewById(R.id.layout_publicrank));
    this.tv_publicRank = ((TextView)hasViews.internalFindViewById(R.id.tv_publicrank));
    this.l_doctor_online = ((LinearLayout)hasViews.internalFindViewById(R.id.l_doctor_online));
    this.l_service_pack = ((LinearLayout)hasViews.internalFindViewById(R.id.l_service_pack));
    this.my_sport = ((LinearLayout)hasViews.internalFindViewById(R.id.l_sport));
    this.l_family_love = ((LinearLayout)hasViews.internalFindViewById(R.id.l_family_love));
    this.healthyTree = ((LinearLayout)hasViews.internalFindViewById(R.id.l_healthyTree));
    this.activity_img_ll = ((LinearLayout)hasViews.internalFindViewById(R.id.main_activity_ll));
    // Only these five containers route clicks to onClicked; other bound views get no listener
    // here.
    if (this.my_sport != null) {
      this.my_sport.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainIndexFragment_.this.onClicked(view);
        }
      });
    }
    if (this.layout_publicRank != null) {
      this.layout_publicRank.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainIndexFragment_.this.onClicked(view);
        }
      });
    }
    if (this.healthyTree != null) {
      this.healthyTree.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainIndexFragment_.this.onClicked(view);
        }
      });
    }
    if (this.l_family_love != null) {
      this.l_family_love.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainIndexFragment_.this.onClicked(view);
        }
      });
    }
    if (this.l_service_pack != null) {
      this.l_service_pack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainIndexFragment_.this.onClicked(view);
        }
      });
    }
    // init() runs last so it can rely on every widget field above already being assigned.
    init();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainIndexFragment>
  {
    public MainIndexFragment build()
    {
      MainIndexFragment_ fragment_ = new MainIndexFragment_();
      // Arguments set on the builder are attached before the fragment is returned, so they survive
      // recreation by the system.
      fragment_.setArguments(this.args);
      return fragment_;
    }
  }
}
