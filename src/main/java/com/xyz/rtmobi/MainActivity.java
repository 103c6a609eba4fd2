/*
 * Main screen, with a side-menu drawer, a toolbar with a search action and one fragment container.
 * A menu selection arrives in onSwitch, which maps the item name to NavigationFragments or
 * openWebBrowser; both end in ReplaceFragment. Detail screens and search results are pushed on the
 * back stack. The back stack listener then locks the drawer and swaps the drawer icon for an up
 * arrow, and the back flag lets that arrow pop the stack. searchDepth stores the back stack depth
 * when search expands, so collapsing search pops only what search added.
 */
package com.xyz.rtmobi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.xyz.rtmobi.fragments.AudioPlayer;
import com.xyz.rtmobi.fragments.Home;
import com.xyz.rtmobi.fragments.Ringtone;
import com.xyz.rtmobi.fragments.Search;
import com.xyz.rtmobi.fragments.VideosByCategory;
import com.xyz.rtmobi.fragments.WebBrowser;
import com.xyz.rtmobi.model.Category;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Functions;

import java.util.ArrayList;
import java.util.List;

import yalantis.com.sidemenu.interfaces.Resourceble;
import yalantis.com.sidemenu.interfaces.ScreenShotable;
import yalantis.com.sidemenu.model.SlideMenuItem;
import yalantis.com.sidemenu.util.ViewAnimator;

public class MainActivity extends BaseActivity implements ViewAnimator.ViewAnimatorListener {
	/**
	 * Menu entries in display order; each name must match a branch in onSwitch to do anything.
	 */
	private List<SlideMenuItem> list = new ArrayList<>();

	private ViewAnimator viewAnimator;

	private LinearLayout linearLayout;

	// screen drawer
	public DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	public ActionBar actionBar;

	// fragment
	Fragment homeFragment, ringtoneFragment;
	public FragmentManager slideFragmentManager;
	/**
	 * Set true whenever a screen is pushed on the back stack and cleared when the stack empties.
	 * While true, the toolbar navigation click pops one entry.
	 */
	public boolean back = false;
	// back stack entries when the search opened
	int searchDepth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The result is ignored here; the user's answer is handled in
		// BaseActivity.onRequestPermissionsResult.
		hasPermission(REQUEST_STORAGE_PERMISSION);

		if (getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				// Bundle.getString gives null for extras whose values are not strings, so those
				// log as null.
				Log.d("MainActivity","Key: " + key + " Value: " + getIntent().getExtras().getString(key));
			}

		}

		//setup AdMob app id
		MobileAds.initialize(this, getString(R.string.app_id));

		 drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		 linearLayout = (LinearLayout) findViewById(R.id.left_drawer); 
		 // A tap on the drawer's container itself, outside a menu item, closes the drawer.
		 linearLayout.setOnClickListener(new View.OnClickListener() { 
		 
		 @Override public void onClick(View v) {
		 drawerLayout.closeDrawers(); 
		 }
		 
		 });
		 
		
		// Order matters: setActionBar needs drawerLayout, found above, and the list must be filled
		// before ViewAnimator is built from it.
		setActionBar();
		createMenuList();
		viewAnimator = new ViewAnimator<>(this, list, drawerLayout, this);
		slideFragmentManager = getSupportFragmentManager();
		// add backstack change listener
		slideFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
		// replace fragment Home
		NavigationFragments(0, "Home", false);

		// The drawer toggle sends navigation clicks here only while its drawer indicator is
		// disabled, which the back stack listener does when entries exist.
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (back) {
					slideFragmentManager.popBackStack();
				}
			}
		});

	}

	/**
	 * Names are compared case-insensitively in onSwitch; an empty string is passed as each item's
	 * third argument.
	 */
	private  void createMenuList() {
		list.add(new SlideMenuItem("Home", R.drawable.home,""));
		list.add(new SlideMenuItem("Ringtone", R.drawable.ringtone,""));
		list.add(new SlideMenuItem("Privacy", R.drawable.lock,""));
		list.add(new SlideMenuItem("TOS", R.drawable.tos,""));

	}


	/**
	 * Loads the URL in a WebBrowser fragment that replaces the current one without a back stack
	 * entry.
	 */
	void openWebBrowser(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		WebBrowser fragment = new WebBrowser();
		fragment.setArguments(args);
		ReplaceFragment(fragment,false,"webBrowser");
	}

	/**
	 * Called by ViewAnimator when a menu item is chosen. The "Login" and "Settings" branches take
	 * no action, and the method always returns null.
	 */
	@Override
	public ScreenShotable onSwitch(Resourceble slideMenuItem, int position) {

		if (slideMenuItem.getName().equalsIgnoreCase("Login")){

		}else if (slideMenuItem.getName().equalsIgnoreCase("Home")) {
			NavigationFragments(0, slideMenuItem.getName(), false);

		} else if (slideMenuItem.getName().equalsIgnoreCase("Settings")) {

		} else if (slideMenuItem.getName().equalsIgnoreCase("Ringtone")) {
			NavigationFragments(1, slideMenuItem.getName(), false);

		}else if(slideMenuItem.getName().equalsIgnoreCase("Privacy")){
			actionBar.setTitle("Privacy Policy");
			openWebBrowser("https://www.appsite.example/site/privacy");

		}else if(slideMenuItem.getName().equalsIgnoreCase("TOS")){


			actionBar.setTitle("Terms of services");
			openWebBrowser("https://www.appsite.example/site/tos");
		}
		return null;
	}

	/**
	 * The drawer's menu views are rebuilt on each opening. onDrawerClosed empties the container,
	 * and onDrawerSlide calls showMenuContent once the drawer is more than 60% open and the
	 * container is empty. For example, an offset of 0.7 with zero children fills it, and later
	 * slide events find children and skip.
	 */
	private  void setActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				linearLayout.removeAllViews();
				linearLayout.invalidate();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (slideOffset > 0.6 && linearLayout.getChildCount() == 0) {
					viewAnimator.showMenuContent();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

	}

	@Override
	public void disableHomeButton() {

		// ViewAnimator callbacks: the home button is turned off while the menu animates and back
		// on afterwards, when the drawer is also closed.
		actionBar.setHomeButtonEnabled(false);
	}

	@Override
	public void enableHomeButton() {
		actionBar.setHomeButtonEnabled(true);
		drawerLayout.closeDrawers();
	}

	@Override
	public void addViewToContainer(View view) {
		linearLayout.addView(view);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's icon with the drawer state after any restore in onCreate.
		drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// searchview widget
		SearchView sv = new SearchView(this);

		// The SearchView's inner text field is looked up by the support library's search_src_text
		// id and recoloured for the dark toolbar.
		EditText searchEditText = (EditText) sv.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(Color.WHITE);
		searchEditText.setHintTextColor(Color.LTGRAY);
		sv.setQueryHint("Search ringtone");
		sv.setIconifiedByDefault(false);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query pushes a new Search fragment on the back stack, using the
                // query as title and tag.
                NavigationFragments(2, query, true);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

		menu.add("Search")
				.setIcon(R.drawable.ic_action_search)
				.setActionView(sv)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Index 0 is the search item just added, the only item this menu has.
		final MenuItem item = menu.getItem(0);
		MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				Functions.HideSoftKeyboard(getApplicationContext());
				// The drawer stays locked if screens were already stacked when search opened.
				drawerLayout.setDrawerLockMode(searchDepth > 0 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
				// Pops one entry if the stack grew after expansion. For example, with searchDepth
				// 1 and one query submitted, the count is 2, so one pop brings it back to 1. With
				// no query submitted, nothing is popped.
				if (slideFragmentManager.getBackStackEntryCount() > searchDepth)
					slideFragmentManager.popBackStack();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Records the depth before any search result is pushed; onMenuItemActionCollapse
				// compares against it.
				searchDepth = slideFragmentManager.getBackStackEntryCount();
				sv.requestFocus();
				Functions.OpenSoftKeyboard(getApplicationContext());
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				return true;
			}
		});
		return true;
	}

	public void onAudioClick(Tone audio){
        // Both detail openers set back, set the title and push the new fragment. The category id
        // is turned into a string by concatenation.
        back = true;
        actionBar.setTitle(audio.getNiceTitle());
        ReplaceFragment(AudioPlayer.newInstance(audio),true,"AudioPlayer");

    }

    public void onCategoryClick(Category category){
        back = true;
        actionBar.setTitle(category.getTitle());
        ReplaceFragment(VideosByCategory.newInstance(""+category.getId()),true,"VideosByCategory");
    }

	// show fragment by position
	public void NavigationFragments(int position, String title, boolean backStack) {
		// Position 0 is Home, 1 is Ringtone and 2 is Search; any other position only changes the
		// title.
		actionBar.setTitle(title);
		Fragment fragment = null;
		Bundle args = new Bundle();

		switch (position) {
			case 0:
				// Home and Ringtone are created once, with an empty argument bundle, and the same
				// instances are reused on later visits. Search gets a new instance for each query.
				if (homeFragment == null) {
					fragment = new Home();
					fragment.setArguments(args);
					homeFragment = fragment;
					ReplaceFragment(homeFragment, backStack, title);
				} else {
					ReplaceFragment(homeFragment, backStack, title);
				}
				break;

			case 1:
				if (ringtoneFragment == null) {
					fragment = new Ringtone();
					fragment.setArguments(args);
					ringtoneFragment = fragment;
					ReplaceFragment(ringtoneFragment, backStack, title);
				} else {
					ReplaceFragment(ringtoneFragment, backStack, title);
				}
				break;

			case 2:
				back = true;
				fragment = Search.newInstance(title);
				ReplaceFragment(fragment, backStack, title);
				break;

			default:
				break;
		}
	}

	/**
	 * A null fragment is ignored. The title serves as both the back stack name and the fragment
	 * tag, and commit runs the swap later, not at once.
	 */
	public void ReplaceFragment(Fragment fragment, boolean backStack, String title) {
		if (fragment != null) {
			FragmentTransaction fragmentTransaction = slideFragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (backStack) {
				fragmentTransaction.addToBackStack(title);
			}
			fragmentTransaction.replace(R.id.content_frame, fragment ,title).commit();
		}
	}

	/**
	 * With an empty stack it unlocks the drawer, restores the drawer icon, clears back and blanks
	 * the title. With entries it locks the drawer and shows the up arrow, which the toolbar
	 * navigation listener uses to pop.
	 */
	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		public void onBackStackChanged() {
			if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				actionBar.setDisplayHomeAsUpEnabled(false);
				drawerToggle.setDrawerIndicatorEnabled(true);
				actionBar.show();
				back = false;
				actionBar.setTitle("");
			} else {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				drawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	};
}
