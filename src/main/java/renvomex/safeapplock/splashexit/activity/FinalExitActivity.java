/*
 * Runs a full-screen exit screen: a bottom exit panel with yes, no, home and rate buttons, a
 * five-tab NavigationTabBar that switches four ad panels and opens the store page from its last
 * tab, recycler views of featured ads, top ads and categories, and a rating dialog that can end
 * the activity with RESULT_OK. Ad and category data come either from ExitDataLoader network calls,
 * whose callbacks write ExitUtils static lists and rebind adapters, or from saved JSON parsed into
 * the same lists when offline. All views and the dialog are built in onCreate before any callback
 * can touch them, a connectivity receiver is registered in each onResume and removed in onPause,
 * and rateSubmitted carries a store visit across the pause so onResume can swap the rating card
 * for the thanks card.
 */
package renvomex.safeapplock.splashexit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvomex.safeapplock.R;
import renvomex.safeapplock.splashexit.parser.NetworkChangeReceiver;

import unnamed.AppAd;
import unnamed.AppAdAdapter;
import unnamed.AppCategory;
import unnamed.BounceEffectInterpolator;
import unnamed.CategoryActivity;
import unnamed.CategoryAdapter;
import unnamed.CategoryApp;
import unnamed.ExitDataLoader;
import unnamed.ExitUtils;
import unnamed.LaunchApp;
import unnamed.TabPagerAdapter;
import unnamed.TitleFragment;
import unnamed.TitleTabEntity;

/**
 * Each loader callback it implements replaces one ExitUtils static list, turning a null result
 * into an empty list, so later readers of those lists never see null from this class.
 */
public class FinalExitActivity extends AppCompatActivity implements CategoryAdapter.OnCategoryClickListener,
        ExitDataLoader.AdsCallback, ExitDataLoader.ServerCategoryCallback, ExitDataLoader.FeatureCategoryCallback,
        ExitDataLoader.TopCategoryCallback, ExitDataLoader.NewLaunchCallback {
    /**
     * One fragment per tabTitles entry, handed to the pager adapter in setupViewPager.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    RecyclerView adRecyclerView;
    /**
     * Drives the fragments, the tab entities and the adapter titles, so adding a title adds both a
     * page and a tab.
     */
    private String tabTitles[] = {"FEATURED", "TOP"};
    RelativeLayout exitDialog;
    View decorView;
    private TabPagerAdapter tabAdapter;
    ViewPager viewPager;
    private CommonTabLayout tabLayout;
    NavigationTabBar tabBar;
    private NetworkChangeReceiver networkReceiver;
    RecyclerView categoryRecyclerView;
    LinearLayout adsPart;
    RecyclerView topAdRecyclerView;
    ArrayList<AppAd> featuredList = new ArrayList<>();
    /**
     * The list the top-ads adapter actually holds; setTopAdapter refills it in place and reverses
     * it rather than handing over ExitUtils.topAds.
     */
    ArrayList<AppAd> topList = new ArrayList<>();
    /**
     * Built once in initRateDialog and reused by every showRateDialog call.
     */
    private Dialog rateDialog;
    private LinearLayout rateLayout;
    private ImageView ratingImage1;
    private ImageView ratingImage2;
    private ImageView ratingImage3;
    private ImageView ratingImage4;
    private ImageView ratingImage5;
    private Animation bounceAnimation;
    private TextView ratingLabel1, ratingLabel2, ratingLabel3, ratingTitle1, ratingTitle2, ratingTitle3;
    private ImageView mainRatingImage, finalDoneImage, doneButton;
    private CardView ratingCard, thanksCard;
    private AnimationDrawable doneAnimation;
    private TextView noButton, btnYes, btnHome, rateButton;
    /**
     * Created and loaded in onCreate, then reloaded after each close so a later Yes tap can show a
     * fresh one.
     */
    private InterstitialAd interstitialAd;
    private ExitDataLoader adLoader;
    /**
     * Set just before the app leaves for the store page and read once in the next onResume, which
     * clears it again.
     */
    private boolean rateSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final_exit);

        ExitUtils.init(this);
        adLoader = new ExitDataLoader();
        // Loading starts right away so the ad has time to be ready by the time Yes is tapped;
        // showInterstitialAd skips it if not.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        adsPart = findViewById(R.id.adspart);
        LinearLayout privacyPolicyRow = findViewById(R.id.ll_privacypolicy);
        privacyPolicyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads ExitUtils.privacyLink at click time, so a link replaced later by
                // loadExitJson is the one opened.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(ExitUtils.privacyLink)));
                startActivity(browserIntent);
            }
        });

        LinearLayout moreAppsRow = findViewById(R.id.moreapps);
        moreAppsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also read at click time; when no app can handle the link a toast is shown
                // instead of crashing.
                Uri uri = Uri.parse(ExitUtils.moreAppsLink);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FinalExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The four panels are shown one at a time by the tab listener; these locals are captured
        // by that listener.
        LinearLayout adPanel1 = findViewById(R.id.rl_ad1);

        LinearLayout adPanel2 = findViewById(R.id.rl_ad2);

        LinearLayout adPanel3 = findViewById(R.id.rl_ad3);

        LinearLayout adPanel4 = findViewById(R.id.rl_ad4);

        // Four-column grid; with the layout frozen, touch events and scroll calls are dropped, so
        // the grid stays as laid out.
        adRecyclerView = findViewById(R.id.ad_inter_recycle_view);
        adRecyclerView.setHasFixedSize(true);
        adRecyclerView.setLayoutFrozen(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FinalExitActivity.this, 4);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adRecyclerView.setLayoutManager(gridLayoutManager);
        topAdRecyclerView = findViewById(R.id.ad_inter_recycle_view1);
        topAdRecyclerView.setHasFixedSize(true);
        topAdRecyclerView.setLayoutFrozen(true);
        GridLayoutManager topGridLayoutManager = new GridLayoutManager(FinalExitActivity.this, 4);
        topGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topAdRecyclerView.setLayoutManager(topGridLayoutManager);
        // Single vertical column of categories; its adapter passes this activity as the click
        // listener.
        categoryRecyclerView = findViewById(R.id.category_recycle_view);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutFrozen(true);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);

        // Must hold at least five colour strings, since entries 0 to 4 are read below and each
        // must parse with Color.parseColor.
        String[] colors = getResources().getStringArray(R.array.default_preview);

        tabBar = findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        // Model order fixes the indexes seen by the selection listener: 0 Top Apps, 1 Category, 2
        // New Release, 3 More, 4 Rate.
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_top), Color.parseColor(colors[0]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_top_h))
                        .badgeTitle("100+")
                        .title("Top Apps")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_creative), Color.parseColor(colors[1]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_creative_h))
                        .badgeTitle("Creative")
                        .title("Category")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_new), Color.parseColor(colors[2]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_new_h))
                        .badgeTitle("New Apps")
                        .title("New Release")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_more), Color.parseColor(colors[3]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_more_h))
                        .badgeTitle("More Now")
                        .title("More")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_rateapp), Color.parseColor(colors[4]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_rateapp_h))
                        .badgeTitle("Rate us")
                        .title("Rate")
                        .build()
        );

        tabBar.setModels(models);
        tabBar.setModelIndex(0, true);

        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onEndTabSelected(final NavigationTabBar.Model model, int index) {
                // Tab index to panel is not in order: 0 shows panel 1, 1 shows panel 4, 2 shows
                // panel 3, 3 shows panel 2, and each branch hides the other three. Every branch
                // hides the tapped tab's badge.
                if (index == 0) {
                    adPanel1.setVisibility(View.VISIBLE);
                    adPanel2.setVisibility(View.GONE);
                    adPanel3.setVisibility(View.GONE);
                    adPanel4.setVisibility(View.GONE);
                    model.hideBadge();
                } else if (index == 1) {
                    adPanel4.setVisibility(View.VISIBLE);
                    adPanel3.setVisibility(View.GONE);
                    adPanel2.setVisibility(View.GONE);
                    adPanel1.setVisibility(View.GONE);
                    model.hideBadge();
                } else if (index == 2) {
                    adPanel3.setVisibility(View.VISIBLE);
                    adPanel4.setVisibility(View.GONE);
                    adPanel2.setVisibility(View.GONE);
                    adPanel1.setVisibility(View.GONE);
                    model.hideBadge();
                } else if (index == 3) {
                    adPanel2.setVisibility(View.VISIBLE);
                    adPanel1.setVisibility(View.GONE);
                    adPanel3.setVisibility(View.GONE);
                    adPanel4.setVisibility(View.GONE);
                    model.hideBadge();
                } else {
                    model.hideBadge();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        // NO_HISTORY keeps the store activity off the back stack, and NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Fallback when nothing handles the market scheme; this second launch has
                        // no catch, so it throws if no browser can open the https link either.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        });

        tabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the badge of whichever model matches the newly selected page.
                final NavigationTabBar.Model model = tabBar.getModels().get(position);
                model.hideBadge();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Badges appear in a stagger: after the first 500 ms, model i shows its badge i × 100 ms
        // later, so model 0 appears at once and model 4 after 400 ms more, 900 ms from the post.
        tabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = tabBar.getModels().get(i);
                    tabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);

        // fragments and tabEntities are built from tabTitles in the same order, so fragment i
        // matches tab i. setupViewPager needs both filled before it runs.
        for (String title : tabTitles) {
            fragments.add(TitleFragment.newInstance("Switch ViewPager " + title));
        }

        for (String tabTitle : tabTitles) {
            tabEntities.add(new TitleTabEntity(tabTitle));
        }

        decorView = getWindow().getDecorView();
        // This adapter is only stored in the field; setupViewPager gives the pager its own new
        // instance built from the same fragments and titles.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        tabLayout = decorView.findViewById(R.id.tl_3);
        viewPager = decorView.findViewById(R.id.container);
        // Needs viewPager and tabLayout assigned just above and both lists filled, or it fails on
        // null.
        setupViewPager();
        // Runs before the button listeners are wired because Yes calls showRateDialog, which needs
        // rateDialog to exist.
        initRateDialog();
        noButton = findViewById(R.id.btnNo);
        btnYes = findViewById(R.id.btnYes);
        btnHome = findViewById(R.id.btnHome);
        rateButton = findViewById(R.id.btnRate);
        exitDialog = findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);

        // Opens the https store page in a fresh task with CLEAR_TASK, catching the case where no
        // app can handle it.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FinalExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the activity without setting a result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online, the interstitial is shown if already loaded and the rate dialog is shown
                // in any case; offline only the dialog is shown.
                if (ExitUtils.isNetworkAvailable(FinalExitActivity.this)) {
                    showInterstitialAd();
                    showRateDialog();
                } else {
                    showRateDialog();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the exit panel down only when it is visible; onBackPressed slides it back
                // up.
                if (exitDialog.getVisibility() == View.VISIBLE) {
                    exitDialog.setAnimation(AnimationUtils.loadAnimation(FinalExitActivity.this, R.anim.anim_bottom_slide_down));
                    exitDialog.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initRateDialog() {
        // A translucent full-screen theme plus MATCH_PARENT layout makes the dialog cover the
        // whole screen.
        rateDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rateDialog.setContentView(R.layout.layout_rate);
        rateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returns false only for the back key's release, passing that event on to the dialog;
        // every other key event, including the back key's press, is consumed.
        rateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        rateLayout = findViewById(R.id.ll_mainrate);
        ratingCard = rateDialog.findViewById(R.id.cardView);
        // cardAnimation runs once on ratingCard here, while the dialog is being built. bounce is
        // one Animation shared by the five rating images and mainRatingImage. bounceAnimation is
        // kept for thanksCard in onResume.
        final Animation cardAnimation = AnimationUtils.loadAnimation(FinalExitActivity.this, R.anim.bounce);
        // Each of the three animations gets its own interpolator instance with the same
        // parameters.
        BounceEffectInterpolator cardInterpolator = new BounceEffectInterpolator(0.2, 20);
        cardAnimation.setInterpolator(cardInterpolator);
        ratingCard.startAnimation(cardAnimation);
        final Animation bounce = AnimationUtils.loadAnimation(FinalExitActivity.this, R.anim.bounce);
        BounceEffectInterpolator bounceInterpolator = new BounceEffectInterpolator(0.2, 20);
        bounce.setInterpolator(bounceInterpolator);
        bounceAnimation = AnimationUtils.loadAnimation(FinalExitActivity.this, R.anim.bounce);
        BounceEffectInterpolator thanksInterpolator = new BounceEffectInterpolator(0.2, 20);
        bounceAnimation.setInterpolator(thanksInterpolator);
        // createFromAsset throws a runtime exception if this font file is missing from assets.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Sansation-Bold.ttf");
        ratingLabel1 = rateDialog.findViewById(R.id.txt1);
        ratingLabel2 = rateDialog.findViewById(R.id.txt2);
        ratingLabel3 = rateDialog.findViewById(R.id.txt3);
        ratingLabel1.setTypeface(tf);
        ratingLabel2.setTypeface(tf);
        ratingLabel3.setTypeface(tf);
        mainRatingImage = rateDialog.findViewById(R.id.main_img);
        doneButton = rateDialog.findViewById(R.id.iv_done);
        thanksCard = rateDialog.findViewById(R.id.cardView1);
        ratingTitle1 = rateDialog.findViewById(R.id.txt_1);
        ratingTitle2 = rateDialog.findViewById(R.id.txt_2);
        ratingTitle3 = rateDialog.findViewById(R.id.txt_3);
        ratingTitle1.setTypeface(tf);
        ratingTitle2.setTypeface(tf);
        ratingTitle3.setTypeface(tf);
        finalDoneImage = rateDialog.findViewById(R.id.iv_finaldone);
        // The done button's drawable must be an AnimationDrawable or this cast throws; setCallback
        // routes frame redraws to the view and setVisible(true, true) rewinds to the first frame.
        doneAnimation = (AnimationDrawable) doneButton.getDrawable();
        doneAnimation.setCallback(doneButton);
        doneAnimation.setVisible(true, true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before leaving so the onResume that follows the store visit
                // shows the thanks card.
                rateSubmitted = true;
                openPlayStoreRate();
            }
        });
        ratingImage1 = rateDialog.findViewById(R.id.img1);
        ratingImage2 = rateDialog.findViewById(R.id.img2);
        ratingImage3 = rateDialog.findViewById(R.id.img3);
        ratingImage4 = rateDialog.findViewById(R.id.img4);
        ratingImage5 = rateDialog.findViewById(R.id.img5);
        // Each of the five faces follows the same pattern: bounce the tapped image, fill faces 1
        // to n and blank the rest, then after 500 ms show the big face, a text and the animated
        // done button. For example, tapping face 3 sets t1, t2 and t3 with th4 and th5, and ends
        // with "It's ok!".
        ratingImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingImage1.startAnimation(bounce);
                ratingImage1.setImageResource(R.drawable.t1);
                ratingImage2.setImageResource(R.drawable.th2);
                ratingImage3.setImageResource(R.drawable.th3);
                ratingImage4.setImageResource(R.drawable.th4);
                ratingImage5.setImageResource(R.drawable.th5);
                // The Handler is bound to the main thread. Taps within 500 ms each queue a
                // runnable and the last one to run wins: tapping face 1 and then face 5 shows
                // "Hated it!" briefly and then "Loved it!".
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ratingImage1.clearAnimation();
                        ratingLabel1.setVisibility(View.GONE);
                        ratingLabel2.setVisibility(View.GONE);
                        mainRatingImage.setVisibility(View.VISIBLE);
                        mainRatingImage.startAnimation(bounce);
                        mainRatingImage.setImageResource(R.drawable.t1);
                        ratingLabel3.setVisibility(View.VISIBLE);
                        ratingLabel3.setText("Hated it!");
                        doneButton.setVisibility(View.VISIBLE);
                        doneAnimation.start();
                    }
                }, 500);
            }
        });
        ratingImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingImage2.startAnimation(bounce);
                ratingImage1.setImageResource(R.drawable.t1);
                ratingImage2.setImageResource(R.drawable.t2);
                ratingImage3.setImageResource(R.drawable.th3);
                ratingImage4.setImageResource(R.drawable.th4);
                ratingImage5.setImageResource(R.drawable.th5);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ratingImage2.clearAnimation();
                        ratingLabel1.setVisibility(View.GONE);
                        ratingLabel2.setVisibility(View.GONE);
                        mainRatingImage.setVisibility(View.VISIBLE);
                        mainRatingImage.startAnimation(bounce);
                        mainRatingImage.setImageResource(R.drawable.t2);
                        ratingLabel3.setVisibility(View.VISIBLE);
                        ratingLabel3.setText("Disliked it!");
                        doneButton.setVisibility(View.VISIBLE);
                        doneAnimation.start();
                    }
                }, 500);
            }
        });
        ratingImage3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingImage3.startAnimation(bounce);
                ratingImage1.setImageResource(R.drawable.t1);
                ratingImage2.setImageResource(R.drawable.t2);
                ratingImage3.setImageResource(R.drawable.t3);
                ratingImage4.setImageResource(R.drawable.th4);
                ratingImage5.setImageResource(R.drawable.th5);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ratingImage3.clearAnimation();
                        ratingLabel1.setVisibility(View.GONE);
                        ratingLabel2.setVisibility(View.GONE);
                        mainRatingImage.setVisibility(View.VISIBLE);
                        mainRatingImage.startAnimation(bounce);
                        mainRatingImage.setImageResource(R.drawable.t3);
                        ratingLabel3.setVisibility(View.VISIBLE);
                        ratingLabel3.setText("It's ok!");
                        doneButton.setVisibility(View.VISIBLE);
                        doneAnimation.start();
                    }
                }, 500);
            }
        });
        ratingImage4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingImage4.startAnimation(bounce);
                ratingImage1.setImageResource(R.drawable.t1);
                ratingImage2.setImageResource(R.drawable.t2);
                ratingImage3.setImageResource(R.drawable.t3);
                ratingImage4.setImageResource(R.drawable.t4);
                ratingImage5.setImageResource(R.drawable.th5);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ratingImage4.clearAnimation();
                        ratingLabel1.setVisibility(View.GONE);
                        ratingLabel2.setVisibility(View.GONE);
                        mainRatingImage.setVisibility(View.VISIBLE);
                        mainRatingImage.startAnimation(bounce);
                        mainRatingImage.setImageResource(R.drawable.t4);
                        ratingLabel3.setVisibility(View.VISIBLE);
                        ratingLabel3.setText("Liked it!");
                        doneButton.setVisibility(View.VISIBLE);
                        doneAnimation.start();
                    }
                }, 500);
            }
        });
        // The top rating fills all five faces, so no blank images remain.
        ratingImage5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingImage5.startAnimation(bounce);
                ratingImage1.setImageResource(R.drawable.t1);
                ratingImage2.setImageResource(R.drawable.t2);
                ratingImage3.setImageResource(R.drawable.t3);
                ratingImage4.setImageResource(R.drawable.t4);
                ratingImage5.setImageResource(R.drawable.t5);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ratingImage5.clearAnimation();
                        ratingLabel1.setVisibility(View.GONE);
                        ratingLabel2.setVisibility(View.GONE);
                        mainRatingImage.setVisibility(View.VISIBLE);
                        mainRatingImage.startAnimation(bounce);
                        mainRatingImage.setImageResource(R.drawable.t5);
                        ratingLabel3.setVisibility(View.VISIBLE);
                        ratingLabel3.setText("Loved it!");
                        doneButton.setVisibility(View.VISIBLE);
                        doneAnimation.start();
                    }
                }, 500);
            }
        });
        // The summary text also works as a store link and sets rateSubmitted the same way the done
        // button does.
        ratingLabel3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateSubmitted = true;
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FinalExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // This drawable must also be an AnimationDrawable; it starts looping as soon as the dialog
        // is built, before the thanks card is shown.
        AnimationDrawable finalDoneAnimation = (AnimationDrawable) finalDoneImage.getDrawable();
        finalDoneAnimation.setCallback(finalDoneImage);
        finalDoneAnimation.setVisible(true, true);
        finalDoneAnimation.start();
        // Stops every view animation before finishing; this is the only path in this class that
        // sets RESULT_OK.
        finalDoneImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingCard.clearAnimation();
                thanksCard.clearAnimation();
                ratingImage1.clearAnimation();
                ratingImage2.clearAnimation();
                ratingImage3.clearAnimation();
                ratingImage4.clearAnimation();
                ratingImage5.clearAnimation();
                mainRatingImage.clearAnimation();
                setResult(Activity.RESULT_OK);
                FinalExitActivity.this.finish();
            }
        });
    }

    /**
     * CLEAR_TASK only works together with NEW_TASK, so both are set; it opens the https store page
     * and shows a toast if nothing can handle it.
     */
    private void openPlayStoreRate() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Depends on initRateDialog having run, which onCreate makes sure of.
     */
    private void showRateDialog() {
        this.rateDialog.show();
    }

    /**
     * Keeps the tab strip and the pager in sync both ways: selecting a tab moves the pager and
     * swiping a page moves the tab.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the first page, matching tab 0 of the tab strip.
        viewPager.setCurrentItem(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made and registered on every resume; onPause removes that same
        // instance, so each register has its unregister.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // One-shot: after a store visit the thanks card bounces in once, and the flag is cleared
        // so the following resume shows the rating card again.
        if (rateSubmitted) {
            ratingCard.setVisibility(View.GONE);
            thanksCard.setVisibility(View.VISIBLE);
            thanksCard.startAnimation(bounceAnimation);
            rateSubmitted = false;
        } else {
            ratingCard.setVisibility(View.VISIBLE);
            thanksCard.setVisibility(View.GONE);
        }
    }

    protected void onPause() {
        super.onPause();
        // Unregisters the instance from the latest onResume, which the lifecycle always runs
        // before this.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Online, it first redraws from any non-empty lists already held in ExitUtils and then asks
     * the loader for fresh featured ads, top ads and the four category and launch feeds, with
     * results coming back through the callbacks. Offline, it parses the JSON saved under each key
     * instead; for example, a saved "exit_json" with three items ends in onAdsLoaded with those
     * items and shows adsPart.
     */
    public void loadAppData() {
        if (ExitUtils.isNetworkAvailable(this)) {
            if (ExitUtils.featuredAds.size() > 0)
                setFeaturedAdapter(ExitUtils.featuredAds);
            if (ExitUtils.topAds.size() > 0)
                setTopAdapter(ExitUtils.topAds);
            if (ExitUtils.serverCategories.size() > 0)
                setCategoryAdapter(ExitUtils.serverCategories);
            // Two requests to the same URL, told apart only by the isFeature flag: featured first,
            // then top.
            refreshAds(true);
            refreshAds(false);
            loadAdSettings();
        } else {
            loadExitJson();
            loadServerCategories();
            loadFeatureCategories();
            loadTopCategories();
            loadTopNewLaunches();
        }
    }

    /**
     * The flag goes to the loader; the flag onAdsLoaded receives decides which ExitUtils list the
     * result fills.
     */
    private void refreshAds(boolean isFeature) {
        adLoader.loadAds(this, ExitUtils.adsUrl, isFeature);
    }

    /**
     * Does nothing when no JSON was saved. An empty or missing "data" array clears the featured
     * list and hides adsPart through onAdsLoaded (a missing one by way of the JSONException).
     */
    private void loadExitJson() {
        String savedJson = ExitUtils.getSavedJson(this, "exit_json");
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject jsonResp = new JSONObject(savedJson);
                // optString returns an empty string for a missing key, so a missing or empty link
                // leaves the current ExitUtils value in place.
                if (jsonResp.optString("ac_link") != null && !TextUtils.isEmpty(jsonResp.optString("ac_link"))) {
                    ExitUtils.moreAppsLink = jsonResp.optString("ac_link");
                }
                if (jsonResp.optString("privacy_link") != null && !TextUtils.isEmpty(jsonResp.optString("privacy_link"))) {
                    ExitUtils.privacyLink = jsonResp.optString("privacy_link");
                }
                JSONArray jsonArray = jsonResp.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    // The true flag routes the parsed ads into the featured list.
                    onAdsLoaded(adLoader.parseAds(jsonArray), true);
                } else {
                    onAdsLoaded(null, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onAdsLoaded(null, true);
            }
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AppAd> jsonAdsList, boolean isFeature) {
        // Featured results decide adsPart: a non-empty list is stored and adsPart shown, while
        // null or empty stores a new empty list and hides it.
        if (isFeature) {
            if (jsonAdsList != null && jsonAdsList.size() > 0) {
                adsPart.setVisibility(View.VISIBLE);
                ExitUtils.featuredAds = jsonAdsList;
            } else {
                ExitUtils.featuredAds = new ArrayList<AppAd>();
                adsPart.setVisibility(View.GONE);
            }
        } else {
            // For top results adsPart is left alone. topAdsCopy is pointed at the same list object
            // as topAds, not at a separate copy.
            if (jsonAdsList != null && jsonAdsList.size() > 0) {
                ExitUtils.topAds = jsonAdsList;
                ExitUtils.topAdsCopy = ExitUtils.topAds;
            } else {
                ExitUtils.topAds = new ArrayList<AppAd>();
                ExitUtils.topAdsCopy = new ArrayList<AppAd>();
            }
        }
        // Both adapters are rebuilt on every callback, whichever list changed; for example, a top
        // result still rebinds the featured grid from its current list.
        setFeaturedAdapter(ExitUtils.featuredAds);
        setTopAdapter(ExitUtils.topAds);
    }

    private void setFeaturedAdapter(ArrayList<AppAd> list) {
        // A new adapter over the list passed in, built on every call.
        adRecyclerView.setAdapter(new AppAdAdapter(this, list));
    }

    private void loadAdSettings() {
        // Four independent requests; each answers through its own callback, and they may complete
        // in any order.
        adLoader.loadServerCategories(this, ExitUtils.serverCategoryUrl);
        adLoader.loadFeatureCategories(this, ExitUtils.featureCategoryUrl);
        adLoader.loadTopCategories(this, ExitUtils.topCategoryUrl);
        adLoader.loadNewLaunches(this, ExitUtils.newLaunchesUrl);
    }

    @Override
    public void onServerCategoriesLoaded(ArrayList<AppCategory> serverCategoryList) {
        // Null becomes an empty list, but a non-null empty list is stored as is; the category list
        // is rebound either way.
        if (serverCategoryList != null) {
            ExitUtils.serverCategories = serverCategoryList;
        } else {
            ExitUtils.serverCategories = new ArrayList<AppCategory>();
        }
        setCategoryAdapter(ExitUtils.serverCategories);
    }

    private void loadServerCategories() {
        String savedJson = ExitUtils.getSavedJson(this, "server_category_json");
        // Only a non-empty saved array replaces the list and rebinds; an empty array, a missing
        // "data" key or bad JSON keeps the previous list and adapter.
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject jsonResp = new JSONObject(savedJson);
                JSONArray jsonArray = jsonResp.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ExitUtils.serverCategories = adLoader.parseServerCategories(jsonArray);
                    setCategoryAdapter(ExitUtils.serverCategories);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFeatureCategoriesLoaded(ArrayList<CategoryApp> featureCategoryList) {
        // Only stores the list; no view in this class is rebound for feature categories.
        if (featureCategoryList != null) {
            ExitUtils.featureCategories = featureCategoryList;
        } else {
            ExitUtils.featureCategories = new ArrayList<CategoryApp>();
        }
    }

    private void loadFeatureCategories() {
        String savedJson = ExitUtils.getSavedJson(this, "feature_category_json");
        // Same rules as loadServerCategories but with no view to rebind: only a non-empty array
        // replaces the stored list.
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject jsonResp = new JSONObject(savedJson);
                JSONArray jsonArray = jsonResp.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ExitUtils.featureCategories = adLoader.parseFeatureCategories(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTopCategoriesLoaded(ArrayList<CategoryApp> topCategoryList) {
        // Stores only, with null replaced by an empty list.
        if (topCategoryList != null) {
            ExitUtils.topCategories = topCategoryList;
        } else {
            ExitUtils.topCategories = new ArrayList<CategoryApp>();
        }
    }

    private void loadTopCategories() {
        String savedJson = ExitUtils.getSavedJson(this, "top_category_json");
        // Only a non-empty saved array replaces ExitUtils.topCategories; a failure leaves it
        // unchanged.
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject jsonResp = new JSONObject(savedJson);
                JSONArray jsonArray = jsonResp.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ExitUtils.topCategories = adLoader.parseTopCategories(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewLaunchesLoaded(ArrayList<LaunchApp> newLaunchList) {
        // Stores only, with null replaced by an empty list.
        if (newLaunchList != null) {
            ExitUtils.newLaunches = newLaunchList;
        } else {
            ExitUtils.newLaunches = new ArrayList<LaunchApp>();
        }
    }

    private void loadTopNewLaunches() {
        String savedJson = ExitUtils.getSavedJson(this, "top_new_launches_json");
        // Only a non-empty saved array replaces ExitUtils.newLaunches; a failure leaves it
        // unchanged.
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject jsonResp = new JSONObject(savedJson);
                JSONArray jsonArray = jsonResp.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ExitUtils.newLaunches = adLoader.parseNewLaunches(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTopAdapter(ArrayList<AppAd> list) {
        // Copies into the held list and reverses that copy, so [A, B, C] in ExitUtils.topAds is
        // shown as C, B, A while ExitUtils.topAds keeps its order.
        topList.clear();
        topList.addAll(list);
        Collections.reverse(topList);
        topAdRecyclerView.setAdapter(new AppAdAdapter(this, topList));
    }

    private void setCategoryAdapter(ArrayList<AppCategory> list) {
        // Passing this as the listener routes item clicks to onCategoryClick.
        categoryRecyclerView.setAdapter(new CategoryAdapter(this, list, this));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity; it slides the exit panel up when
        // hidden and does nothing when it is already shown.
        if (this.exitDialog.getVisibility() == View.GONE) {
            this.exitDialog.setVisibility(View.VISIBLE);
            this.exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Loaded and opened need no action; a close triggers a new load so the next Yes tap has an
        // ad ready.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return ad;
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd() {
        // Shows nothing if the ad is missing or not yet loaded; the caller still shows the rate
        // dialog.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onCategoryClick(View holder, int position, boolean isLong) {
        // The position indexes ExitUtils.serverCategories, which matches the adapter because
        // setCategoryAdapter is always given that list; holder and isLong are not used, and the
        // category name is the only extra sent.
        String categoryName = ExitUtils.serverCategories.get(position).getName();
        Intent intent = new Intent(FinalExitActivity.this, CategoryActivity.class);
        intent.putExtra("category", categoryName);
        startActivity(intent);
    }
}
