/*
 * Shows a paged, searchable list of blocks for one navigation document and keeps it in step with
 * reload events and notifications. Loads go through SourceLoader using the data source params,
 * where the search and page keys pick a search result set or a next page. Results land in blocks
 * or searchBlocks, and adapterCollection, the one list the recycler adapter holds, is refilled
 * from whichever of the two is on screen. Each load sets isBusy and onDsResult clears it, and
 * refreshPage checks it so a reload is not started while one runs. Notifications can insert or
 * remove blocks, reload with extra params, set the refresh spinner, or offer new content through
 * an animated button whose tap reloads the list.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.EndlessScroll;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.ErrorResultException;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.ui.views.BlocksListFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.player.controller.autoplay.PrireRoPlayerControllerAutoPlayListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BlocksListNavFragment extends ScrollableNavFragment<BlocksListNavDoc, BlocksListFragmentView> implements EndlessScroll {
	protected static final String TAG = BlocksListNavFragment.class.getSimpleName();

	/**
	 * Keys read from notification payload maps and from the data source params map.
	 */
	public static final String KEY_ADD_TO = "add_to";
	public static final String KEY_BLOCKS = "blocks";
	public static final String KEY_VALUE = "value";
	public static final String KEY_TARGET = "target";
	public static final String KEY_ACTION_LABEL = "action_label";
	public static final String KEY_RELOAD_WITH_PARAMS = "reload_with_params";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_PAGE = "page";

	/**
	 * Notification types matched in onNotificationData; any other type falls to its default branch
	 * and reloads the list.
	 */
	public static final String RELOAD_WITH = "reload-with";
	public static final String RELOAD_ON_INSERT = "blocks:insert";
	public static final String RELOAD_ON_REMOVE = "blocks:remove";
	public static final String RELOAD_ON_UPDATE = "blocks:update";
	public static final String NEW_CONTENT = "blocks:new-content";
	public static final String SET_LOADING = "set-loading";
	private static final int NOT_FOUND = -1;
	public static final String ERROR_NO_CONNECTION = "No connection";

	protected BlocksListFragmentView view;
	private BlocksListRecyclerAdapter adapter;
	private boolean isBusy = false;
	private boolean isNewContent;
	/**
	 * The same list instance is handed to the adapter in onCreateView, so it is only ever cleared
	 * and refilled in place, never reassigned.
	 */
	private List<BlockInfo> adapterCollection = new ArrayList<>();
	/**
	 * Null until the first onCreateView, so a non-null value there means the fragment instance
	 * survived a view rebuild and already holds data.
	 */
	private List<BlockInfo> blocks;
	private List<BlockInfo> searchBlocks;
	private ArrayList<BlockInfo> newBlocks;
	private SearchView searchView;
	private String searchQuery;
	/**
	 * Params from the last reload-with notification, re-sent on every later reload.
	 */
	private Object reloadWithParams;
	/**
	 * Page value captured once from the data source params, put back on each reload so it restarts
	 * from the first page.
	 */
	private Object initialPaginationInfo;
	private MenuItem searchMenuItem;
	private boolean headerExpanded;

	private PrireRoPlayerControllerAutoPlayListener scrollListener = new PrireRoPlayerControllerAutoPlayListener();

	/**
	 * Refreshes the list when another component broadcasts on the adapter update action;
	 * registered in onCreateView and unregistered in onDestroyView.
	 */
	private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				if (intent.hasExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition")) {
					int position = intent.getIntExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition", NOT_FOUND);

					// A position extra of -1, or any negative value, refreshes nothing; an intent
					// without the extra refreshes every row instead.
					if (position > NOT_FOUND) {
						adapter.notifyItemChanged(position);
						view.invalidateAdapterDecorations();
					}
				} else {
					adapter.notifyDataSetChanged();
					view.invalidateAdapterDecorations();
				}
			}
		}
	};

	/**
	 * Despite the name, removes every block whose id is in blocksIds; each match is found by index
	 * on a computation thread and removed on the main thread.
	 */
	@SuppressLint("CheckResult")
	private void keepAllExcept(final ArrayList<String> blocksIds) {
		Observable.fromIterable(blocks)
			.subscribeOn(Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.filter(blockInfo -> blocksIds.contains(blockInfo.getId()))
			.map(blockInfo -> blocks.indexOf(blockInfo))
			.subscribe(index -> {
				blocks.remove(blocks.get(index));
				adapterCollection.clear();
				adapterCollection.addAll(blocks);
				adapter.notifyItemRemoved(index);
				view.invalidateAdapterDecorations();
			}, Timber::e);
	}

	/**
	 * Removes every block whose id is not in blocksIds, in the same way as keepAllExcept.
	 */
	@SuppressLint("CheckResult")
	private void removeAllExcept(final ArrayList<String> blocksIds) {
		Observable.fromIterable(blocks)
			.subscribeOn(Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.filter(blockInfo -> !blocksIds.contains(blockInfo.getId()))
			.map(blockInfo -> blocks.indexOf(blockInfo))
			.subscribe(index -> {
				blocks.remove(blocks.get(index));
				adapterCollection.clear();
				adapterCollection.addAll(blocks);
				adapter.notifyItemRemoved(index);
				view.invalidateAdapterDecorations();
			}, Timber::e);
	}

	/**
	 * An add_to value of "bottom", in any letter case, appends; a missing or other value prepends.
	 * The shown list is then rebuilt from blocks.
	 */
	private void addBlocksOnTopOrBottom(List<BlockInfo> updateBlocks, HashMap<String, Object> data) {
		if (data.get(KEY_ADD_TO) != null && ((String) data.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
			blocks.addAll(updateBlocks);
		} else {
			blocks.addAll(0, updateBlocks);
		}
		adapterCollection.clear();
		adapterCollection.addAll(blocks);
		adapter.notifyItemRangeChanged(0, blocks.size());
		view.invalidateAdapterDecorations();
	}

	/**
	 * Updates blocks and adapterCollection in place, so the adapter gets one exact insert event:
	 * index 0 for the top, or the last index for the bottom.
	 */
	private void addBlockOnTopOrBottom(BlockInfo updateBlock, HashMap<String, Object> data) {
		if (data.get(KEY_ADD_TO) != null && ((String) data.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
			blocks.add(updateBlock);
			adapterCollection.add(updateBlock);
			adapter.notifyItemInserted(adapterCollection.size() - 1);
		} else {
			blocks.add(0, updateBlock);
			adapterCollection.add(0, updateBlock);
			adapter.notifyItemInserted(0);
		}
		view.invalidateAdapterDecorations();
	}

	/**
	 * Returns the index of the first block whose id matches ignoring case, or -1; for ids [a, B,
	 * c] and id "b" it returns 1.
	 */
	private int findInCollection(String id, List<BlockInfo> blocks) {
		for (int i = 0; i < blocks.size(); i++) {
			BlockInfo block = blocks.get(i);
			if (block.getId().equalsIgnoreCase(id)) {
				return i;
			}
		}
		return -1;
	}

	@SuppressLint("CheckResult")
	private void loadBlocks() {
		isBusy = true;
		getNavView().getSwipeRefreshLayout().setRefreshing(true);
		// Captured once so both callbacks act on the state at request time, even if searchQuery
		// changes while the load runs.
		boolean searching = !TextUtils.isEmpty(searchQuery);

		if (searching) {
			getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchQuery);
		} else {
			getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
		}

		trackDsLoadStart();

		SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
			.load(new TypeReference<List<BlockInfo>>() {
			})
			.subscribeOn(Schedulers.io())
			.subscribe(blocksResponse -> {
					if (searching) {
						searchBlocks.clear();
						searchBlocks.addAll(blocksResponse);
					} else {
						blocks.clear();
						blocks.addAll(blocksResponse);
					}

					// Whichever list was filled becomes the shown content; the adapter keeps its
					// reference to adapterCollection.
					adapterCollection.clear();
					adapterCollection.addAll(searching ? searchBlocks : blocks);
					adapter.notifyDataSetChanged();

					// isNewContent is set by a tap on the new content button, so such a reload and
					// every search jump back to the top.
					if (searching || isNewContent) {
						view.getViewHolder().recyclerView.smoothScrollToPosition(0);
					}

					onDsResult();
				}, error -> {
					Timber.e(error);
					// Only a failed search with the no connection case closes the search UI; other
					// errors just end the load.
					if (searching) {
						ErrorResultException.handleCase(error, caseKey -> {
							switch (caseKey) {
								case ERROR_NO_CONNECTION:
									if (searchMenuItem != null) {
										MenuItemCompat.collapseActionView(searchMenuItem);
									}
									if (searchView != null) {
										searchView.setQuery("", false);
										searchView.setIconified(true);
									}
							}
						});
					}

					onDsResult();
				}
			);
	}

	/**
	 * Common end of every load that reaches a result or an error: stops tracking, clears the busy
	 * and new content flags and hides the spinner.
	 */
	private void onDsResult() {
		trackDsLoadFinished();
		isBusy = false;
		isNewContent = false;
		getNavView().getSwipeRefreshLayout().setRefreshing(false);
		view.invalidateAdapterDecorations();
	}

	/**
	 * Typing only stores the text in searchQuery; a search is sent only on submit, and closing the
	 * view drops the search param and shows the unfiltered blocks again.
	 */
	public void addSearchViewListeners() {
		searchView.setOnSearchClickListener(v -> trackSearchEvent());
		searchView.setOnCloseListener(() -> {
			getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
			showOriginalBlocks();
			return false;
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				DeviceHelper.forceHideKeyboard(getActivity());
				// Offline, a dialog is shown and its listener empties and collapses the search
				// view instead of loading.
				if (!NetworkHelper.isOnline()) {
					NoInternetDialog noInternetDialog = new NoInternetDialog();
					noInternetDialog.setNoInternetDialogListener(() -> {
						if (searchView != null) {
							searchView.setQuery("", false);
							searchView.setIconified(true);
						}
					});
					noInternetDialog.show(getFragmentManager(), "no_internet_dialog");
				} else {
					search(searchQuery);
					searchView.clearFocus();
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchQuery = newText;
				return true;
			}
		});
	}

	private void trackSearchEvent() {
		AnalyticManager.getInstance().add(new SearchEvent(false));
	}

	@SuppressLint("CheckResult")
	private void search(String query) {
		searchQuery = query;
		view.saveScroll();
		loadBlocks();
	}

	private void initSearchView() {
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		Themer.themeSearchView(searchView);
		// Input type and IME flags choose a filter-style keyboard without the full-screen extract
		// editor.
		searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setMaxWidth(android.R.attr.width);
		addSearchViewListeners();
		showSearchTextIfNecessary();
	}

	/**
	 * Restores a search term, from the nav document or an earlier query, into the view without
	 * submitting it, then drops focus so the keyboard stays closed.
	 */
	public void showSearchTextIfNecessary() {
		if (!TextUtils.isEmpty(searchQuery)) {
			searchView.setQuery(searchQuery, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}
	}

	private void hideFiltersMenu(Menu menu) {
		MenuItem filterMenuItem = menu.findItem(R.id.menu_filtering_trigger);
		if (filterMenuItem != null) {
			filterMenuItem.setVisible(false);
		}
	}

	/**
	 * When blocks is empty, as when nothing has loaded yet, a fresh load runs in place of the
	 * scroll restore.
	 */
	private void showOriginalBlocks() {
		adapterCollection.clear();
		adapterCollection.addAll(blocks);
		adapter.notifyDataSetChanged();
		view.invalidateAdapterDecorations();
		if (blocks.isEmpty()) {
			loadBlocks();
		} else {
			view.loadScroll();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so it lives exactly as long as the
		// view.
		LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
			.registerReceiver(updateAdapterReceiver, new IntentFilter("BlocksListRecyclerAdapter#UpdateAdapter"));

		ViewGroup root = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_list_nav);
		view = new BlocksListFragmentView(this, getNavDoc(), root);
		// The nav document's search term seeds the query, so the first loadBlocks below may
		// already be a search.
		searchQuery = getNavDoc().getSearchTerm();

		if (searchBlocks == null) {
			searchBlocks = new ArrayList<>();
		}

		// First creation starts a load and records the starting page; on a rebuilt view the data
		// is kept and only the app bar state is restored.
		if (blocks == null) {
			blocks = new ArrayList<>();
			if (getNavDoc().getDataSource().getParams() != null
				&& getNavDoc().getDataSource().getParams().get(KEY_PAGE) != null) {
				initialPaginationInfo = getNavDoc().getDataSource().getParams().get(KEY_PAGE);
			}
			loadBlocks();
		} else {
			view.setAppBarExpanded(headerExpanded);
		}

		// The adapter also survives view rebuilds, so it is created only once around
		// adapterCollection.
		if (adapter == null) {
			adapterCollection.clear();
			adapterCollection.addAll(blocks);
			adapter = new BlocksListRecyclerAdapter(adapterCollection, getNavThemeDirectives());
		}

		view.setAdapter(adapter);
		view.setAppBarOffsetListener((appBar, verticalOffset) ->
			headerExpanded = Math.abs(verticalOffset) != appBar.getTotalScrollRange());
		view.setupViews();
		view.themeViews();
		scrollListener.setupWith(view.getViewHolder().recyclerView);

		return view.getView();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
			.unregisterReceiver(updateAdapterReceiver);
		scrollListener.onDestroyView();
		view.onDestroyView();
		// Listeners are detached so the search view, which outlives the fragment view in the menu,
		// no longer calls into this fragment.
		if (searchView != null) {
			searchView.setOnCloseListener(null);
			searchView.setOnQueryTextListener(null);
			searchView.setOnSearchClickListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		view.onConfigurationChanged(newConfig);
	}

	@Override
	public void setNavMenu() {
		// The search item is hidden unless the nav document is searchable; a searchable one gets a
		// translated title and a configured search view.
		boolean isSearchable = false;
		Menu menu = inflateMenu(R.menu.list_nav_options);

		hideFiltersMenu(menu);

		if (getNavDoc() != null) {
			isSearchable = getNavDoc().isSearchable();
		}

		searchMenuItem = menu.findItem(R.id.menu_search);

		if (!isSearchable) {
			searchMenuItem.setVisible(false);
		}

		if (isSearchable) {
			if (searchMenuItem == null) {
				return;
			}
			searchMenuItem.setTitle(getTrHelper().find("general.search"));
			initSearchView();
		}

		Themer.themeMenuIcons(menu);
		super.setNavMenu();
	}

	@Override
	protected void onReloadTriggered() {
		if (blocks == null || adapter == null) {
			return;
		}

		isBusy = true;

		// Resets the page to its starting value and re-adds any reload-with params before a fresh
		// load.
		if (getNavDoc().getDataSource().getParams() != null) {
			getNavDoc().getDataSource().getParams().put(KEY_PAGE, initialPaginationInfo);
			if (reloadWithParams != null) {
				getNavDoc().getDataSource().getParams().put(KEY_RELOAD_WITH_PARAMS, reloadWithParams);
			}
		}

		// A reload replaces any pending new content, so its button is hidden and the queued blocks
		// are dropped.
		toggleLoadNewVisibility(false);

		if (newBlocks != null) {
			newBlocks.clear();
		}

		if (TextUtils.isEmpty(searchQuery)) {
			loadBlocks();
		} else {
			search(searchQuery);
		}
	}

	@Override
	protected void initAnalyticsTracking() {
		super.initAnalyticsTracking();
		analyticsNavEvent.setDs(getNavDoc().getDataSource());
	}

	/**
	 * While a load runs, a pull to refresh only stops the spinner instead of starting a second
	 * load.
	 */
	public void refreshPage() {
		if (isBusy) {
			getNavView().getSwipeRefreshLayout().setRefreshing(false);
		} else {
			onReloadTriggered();
		}
	}

	/**
	 * Shows the label on the new content button; the first tap marks the next load as new content,
	 * detaches itself so repeated taps are ignored, and refreshes the page.
	 */
	private void onNewItemsAvailable(String text) {
		TextView newBlocksTextView = getNavView().getViewHolder().newBlocksTextView;

		if (newBlocksTextView == null) {
			return;
		}

		newBlocksTextView.setText(text);
		toggleLoadNewVisibility(true);
		newBlocksTextView.setOnClickListener(view -> {
			isNewContent = true;
			newBlocksTextView.setOnClickListener(null);
			refreshPage();
		});
	}

	private void onNotificationData(final String type, final HashMap<String, Object> data) {
		// For insert, reload-with, new content and set-loading this is matched against the nav
		// document id; for remove it is the id of the block to take out.
		String targetBlock = (String) data.get(KEY_TARGET);

		switch (type) {
			case RELOAD_ON_INSERT:
				if (getNavDoc().getId().equalsIgnoreCase(targetBlock)) {
					// Without a blocks array the conversion gives null and the single "block"
					// entry is inserted instead.
					BlockInfo[] updateBlocks = ObjectMapperFactory.getObjectMapper().convertValue(data.get(KEY_BLOCKS), BlockInfo[].class);
					if (updateBlocks != null) {
						addBlocksOnTopOrBottom(Arrays.asList(updateBlocks), data);
					} else {
						addBlockOnTopOrBottom(ObjectMapperFactory.getObjectMapper().convertValue(data.get("block"), BlockInfo.class), data);
					}
				}
				break;

			case RELOAD_ON_REMOVE:
				// The block is removed from both lists, but adapterCollection changes only for the
				// list on screen, judged by whether the search param is set; the index fits
				// because adapterCollection is a copy of that list.
				int removeFromBlocks = findInCollection(targetBlock, blocks);
				int removeFromSearchBlocks = searchBlocks != null ? findInCollection(targetBlock, searchBlocks) : -1;
				if (removeFromBlocks != -1) {
					blocks.remove(removeFromBlocks);
					Object searchTerms = getNavDoc().getDataSource().getParams().get(KEY_SEARCH);
					if (searchTerms == null) {
						adapterCollection.remove(removeFromBlocks);
						adapter.notifyItemRemoved(removeFromBlocks);
						view.invalidateAdapterDecorations();
					}
				}
				if (removeFromSearchBlocks != -1) {
					searchBlocks.remove(removeFromSearchBlocks);
					Object searchTerms = getNavDoc().getDataSource().getParams().get(KEY_SEARCH);
					if (searchTerms != null) {
						adapterCollection.remove(removeFromSearchBlocks);
						adapter.notifyItemRemoved(removeFromSearchBlocks);
						view.invalidateAdapterDecorations();
					}
				}
				break;

			case RELOAD_ON_UPDATE:
				break;

			case RELOAD_WITH:
				if (!getNavDoc().getId().equalsIgnoreCase(targetBlock)) return;
				reloadWithParams = data.get(KEY_PARAMS);
				onReloadTriggered();
				break;

			// Incoming blocks are only queued in newBlocks; the list itself changes when the user
			// taps the button and the page reloads.
			case NEW_CONTENT:
				if (!getNavDoc().getId().equalsIgnoreCase(targetBlock)) return;
				if (newBlocks == null) {
					newBlocks = new ArrayList<>();
				}
				ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
				for (Object object : (ArrayList) data.get(KEY_BLOCKS)) {
					newBlocks.add(objectMapper.convertValue(object, BlockInfo.class));
				}
				String label = (String) data.get(KEY_ACTION_LABEL);
				onNewItemsAvailable(label);
				break;

			case SET_LOADING:
				if (!getNavDoc().getId().equalsIgnoreCase(targetBlock)) {
					return;
				}
				// The payload value is converted to a Boolean and drives the spinner directly.
				Boolean isLoading = ObjectMapperFactory.getObjectMapper().convertValue(data.get(KEY_VALUE), Boolean.class);
				getNavView().getSwipeRefreshLayout().setRefreshing(isLoading);
				break;

			default:
				onReloadTriggered();
		}
	}

	@NonNull
	@Override
	protected BaseAppReloadReceiver getAppReloadReceiver() {
		// Both plain notifications and document changes reload the list; notification payloads go
		// through onNotificationData.
		return new AppReloadReceiver() {
			@Override
			protected void onNotify() {
				BlocksListNavFragment.this.onReloadTriggered();
			}

			@Override
			protected void onDocumentChanged(HashMap<String, Object> changes) {
				BlocksListNavFragment.this.onReloadTriggered();
			}

			@Override
			protected void onNotificationData(String notificationId, HashMap<String, Object> data) {
				BlocksListNavFragment.this.onNotificationData(notificationId, data);
			}
		};
	}

	@Override
	@NonNull
	protected RecyclerView getRecyclerView() {
		// Valid only after onCreateView has created view.
		return this.view.getViewHolder().recyclerView;
	}

	@Override
	public boolean isBusy() {
		// Reports the flag set by loadBlocks, loadMore and onReloadTriggered and cleared in
		// onDsResult.
		return isBusy;
	}

	@Override
	@SuppressLint("CheckResult")
	public void loadMore(final Map<String, Object> nextPage) {
		isBusy = true;
		adapter.setLoading(true);
		// The page param is set only for this request and removed again in both callbacks, so a
		// later loadBlocks does not reuse it.
		getNavDoc().getDataSource().getParams().put(KEY_PAGE, nextPage);

		SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
			.load(new TypeReference<List<BlockInfo>>() {
			})
			.subscribeOn(Schedulers.io())
			.subscribe(moreBlocks -> {
				adapter.setLoading(false);
				getNavDoc().getDataSource().getParams().remove(KEY_PAGE);

				if (moreBlocks != null) {
					// Results are appended to searchBlocks or to blocks, depending on whether a
					// search is active.
					if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) != null) {
						searchBlocks.addAll(moreBlocks);
					} else {
						blocks.addAll(moreBlocks);
					}

					adapterCollection.addAll(moreBlocks);
					// Assuming the adapter counts exactly the entries of adapterCollection, 20
					// shown plus 10 loaded gives a count of 30 and an insert of 10 rows starting
					// at 20.
					adapter.notifyItemRangeInserted(adapter.getItemCount() - moreBlocks.size(), moreBlocks.size());
					onDsResult();
				}
			}, error -> {
				Timber.e(error);
				adapter.setLoading(false);
				getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
				onDsResult();
			});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void toggleLoadNewVisibility(final boolean show) {
		final TextView loadButton = getNavView().getViewHolder().newBlocksTextView;

		// Returns early when the button is already in the requested state, so repeated calls do
		// not restart the animation.
		if (loadButton.getVisibility() == View.VISIBLE && show ||
			loadButton.getVisibility() == View.GONE && !show) {
			return;
		}

		// Showing animates from transparent and half size to 0.95 alpha and full size; hiding runs
		// the reverse over the same 300 ms.
		loadButton.setAlpha(show ? 0f : 0.95f);
		loadButton.setScaleX(show ? 0.5f : 1f);
		loadButton.setScaleY(show ? 0.5f : 1f);

		loadButton.animate()
			.alpha(show ? 0.95f : 0f)
			.scaleX(show ? 1f : 0.5f)
			.scaleY(show ? 1f : 0.5f)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Hiding sets the view to GONE only after the fade ends and drops its click
					// handler, so a hidden button cannot trigger a reload.
					if (!show) {
						loadButton.setVisibility(View.GONE);
						loadButton.setOnClickListener(null);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					if (show) {
						loadButton.setVisibility(View.VISIBLE);
					}
				}
			})
			.setDuration(300)
			.start();
	}
}
