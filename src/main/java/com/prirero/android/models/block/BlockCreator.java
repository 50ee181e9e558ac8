/*
 * Turns a BlockInfo into a themed block view held by a RecyclerView view holder. A subclass
 * receives its info through initInfo, then createNewBlockView builds the holder from the block
 * type's view type. setupBlockView renders the title through Mustache and calls the subclass's
 * setupActions, and themeBlockView applies directives merged from the event theme, the nav
 * directives and the block's own theme. Block data is either embedded in the BlockInfo or fetched
 * through loadLazyBlockData, and a latch records whether that fetch has started.
 * registerReloadTriggers subscribes a local broadcast receiver that reloads the data and then
 * re-sets up and re-themes the view; unregisterFromChanges removes it.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.Objects;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public abstract class BlockCreator<C extends BlockContent, A,
    H extends com.prirero.android.models.block.BlockCreator.BlockViewHolder> {

  /**
   * Used as the latch count, so a latch whose count still equals this value marks a load in
   * flight.
   */
  private static final int MAX_SIMULTANEOUS_DATA_LOADING = 1;
  protected static final ThemeHelper themeHelper = ThemeHelper.getInstance();
  protected static final String TAG = BlockCreator.class.getSimpleName();

  /**
   * Shared by all blocks; it adds a click action so accessibility services present the host view
   * as clickable.
   */
  protected static AccessibilityDelegateCompat accessibilityClickDelegate =
      new AccessibilityDelegateCompat() {
          @Override
          public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info){
              super.onInitializeAccessibilityNodeInfo(host, info);
              info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);

          }
      };

  /**
   * Called synchronously when the data is embedded, and from the loader callback otherwise.
   */
  public interface BlockDataLoadedListener {
    void onBlockDataLoaded();
  }

  /**
   * titleView is null when the layout has no block_title view, which setupBlockView checks for.
   * getInputValue returns null unless a subclass holder reports an input.
   */
  public static class BlockViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup blockContentView;
    public final TextView titleView;
    private BlockCreator blockCreator;

    public BlockViewHolder(ViewGroup blockContentView) {
      super(blockContentView);
      this.blockContentView = blockContentView;
      this.titleView = blockContentView.findViewById(getBlockTitleId());
    }

    private void setBlockViewId(int id) {
      blockContentView.setId(id);
    }

    public BlockCreator getBlockCreator() {
      return blockCreator;
    }

    public void setBlockCreator(BlockCreator blockCreator) {
      this.blockCreator = blockCreator;
    }

    protected int getBlockTitleId() {
      return R.id.block_title;
    }

    public Object getInputValue() {
      return null;
    }

    public void onViewRecycled() {}
  }
  /**
   * Stays null until createNewBlockView or withViewHolder runs. Every view-related method needs it
   * set.
   */
  public H viewHolder;
  protected RenderValues rv = new RenderValues();
  protected final PrireRoApplication app = PrireRoApplication.getInstance();
  private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);
  /**
   * Null means loading was never started, and getLazyBlockData throws in that state.
   */
  private CountDownLatch lazyDataLoadingLatch;
  /**
   * Holds the previous value during a reload until the loader callback replaces it, and is null
   * before the first delivery.
   */
  private BlockData<C, A> lazyblockData;
  private BaseAppReloadReceiver updateReceiver;
  private BlockInfo<C, A> blockInfo;
  protected boolean elevated;
  protected JsonNode navThemeDirectives;

  protected BlockCreator() {}

  /**
   * Falls back to MissingNode so getBlock always receives a non-null override node. Through
   * getBlockData, this throws for lazy blocks whose loading was never started.
   */
  private JsonNode getBlockThemeOverrideDirectives() {
    return getBlockData() != null && getBlockData().getBlockTheme() != null ?
        getBlockData().getBlockTheme() : MissingNode.getInstance();
  }

  private BlockType getBlockType() {
    return blockInfo.getBlockType();
  }

  private BlockData<C, A> getLazyBlockData() {
    if (lazyDataLoadingLatch == null) {
      throw new RuntimeException("Lazy data loading was never started");
    }
    return lazyblockData;
  }

  /**
   * A null value throws a RuntimeException carrying the block id. Because the latch is counted
   * down first, the listener is then never notified.
   */
  private BlockCreator initBlockData(@NonNull BlockData<C, A> lazyblockData)
      throws NullPointerException {
    if (lazyblockData == null) {
      throw new RuntimeException("Null lazy block data for id: " + this.getId());
    }

    this.lazyblockData = lazyblockData;
    return this;
  }

  //Do the render regardless
  private String obligatoryRender(String value) {
    return MustacheHelper.execute(value, getRv());
  }

  /**
   * Non-banner blocks get the card margin at both sides and half of it at top and bottom; banners
   * change only the bottom margin. For taller blocks, a fixed pixel height is multiplied and the
   * gaps that stacked single blocks would have between them are added back. For example, height
   * 100, margin 16, multiplier 2 gives 200 + 8*2*1 = 216.
   */
  public BlockCreator adjustViewHeight() {

    final ViewGroup.MarginLayoutParams layoutParams =
        (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getLayoutParams();
    final int marginCardView =
        (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);

    if (getBlockType() != BlockType.BANNER_IMAGE) {
      layoutParams.setMargins(marginCardView, marginCardView / 2, marginCardView, marginCardView / 2);
    } else {
      layoutParams.bottomMargin = marginCardView / 2;
    }

    if (getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
      final int multiplierHeight = getViewHeight().getHeightMultiplier();
      layoutParams.height *= multiplierHeight;
      layoutParams.height += marginCardView / 2 * 2 * (multiplierHeight - 1);
    }

    return this;
  }

  /**
   * Passing null lets the block type and theme decide the elevation.
   */
  public BlockCreator createNewBlockView(ViewGroup parent, int viewId) {

    return createNewBlockView(parent, viewId, null);
  }

  public BlockCreator createNewBlockView(ViewGroup parent, int viewId, Boolean shouldElevate) {
    final int viewType = this.blockInfo.getBlockType().getViewType();

    // An explicit value wins. Otherwise the block type's default applies, overridden by a "card"
    // boolean in the embedded theme. The catch keeps the default when there is no embedded data or
    // theme.
    if (shouldElevate != null) {
      elevated = shouldElevate.booleanValue();
    } else {
      elevated = this.blockInfo.getBlockType().isDefaultElevation();

      try {
        if (this.blockInfo.getEmbeddedBlockData().getBlockTheme().has("card")) {
          elevated = this.blockInfo.getEmbeddedBlockData().getBlockTheme().get("card").asBoolean();
        }
      } catch (Exception ignored) {
      }
    }

    // Looks the block type up again by its view type and casts the holder, unchecked, to H.
    this.viewHolder = (H) BlockType.fromViewType(viewType).createBlockViewHolder(parent, elevated);

    ((BlockViewHolder) this.viewHolder).setBlockViewId(viewId);

    return this;
  }

  /**
   * Two creators are equal when they are of the same class and have equal info, content and
   * actions. Both sides need their block data available, because getBlockContent goes through
   * getBlockData.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final BlockCreator that = (BlockCreator) o;

    return Objects.equal(blockInfo, that.blockInfo) &&
      Objects.equal(getBlockContent(), that.getBlockContent()) &&
      Objects.equal(getActions(), that.getActions());
  }

  public A getActions() {
    return getBlockData().getActions();
  }

  public C getBlockContent() {
    return this.getBlockData().getContent();
  }

  /**
   * Embedded data takes precedence; lazy data is used only when nothing is embedded.
   */
  @NonNull
  public BlockData<C, A> getBlockData() {
    if (blockInfo.getEmbeddedBlockData() != null) {
      return blockInfo.getEmbeddedBlockData();
    } else {
      return getLazyBlockData();
    }
  }

  /**
   * navThemeDirectives stays null unless withNavThemeDirectives was called.
   */
  protected JsonNode getBlockDirectives() {
    return themeHelper.getEventTheme()
        .getBlock(getBlockType(), navThemeDirectives, getBlockThemeOverrideDirectives());
  }

  public BlockInfo getBlockInfo() {
    return blockInfo;
  }

  public String getBlockInputKey() {
    return blockInfo.getBlockInputKey();
  }

  public Object getBlockInputValue() {
    return viewHolder.getInputValue();
  }

  /**
   * Subclasses can supply a different receiver. This one forwards every trigger to
   * onReloadTriggered.
   */
  @NonNull
  protected BaseAppReloadReceiver getBlockReloadReceiver() {
    return new SimpleDelayedAppReloadReceiver() {
      @Override
      public void onReloadTriggered() {
        BlockCreator.this.onReloadTriggered();
      }
    };
  }

  public ViewGroup getBlockView() {
    return viewHolder.blockContentView;
  }

  public String getId() {
    return blockInfo.getId();
  }

  /**
   * Without a data source, an empty trigger set is returned.
   */
  protected ReloadTriggers getReloadTriggers() {
    return blockInfo.getDataSource() != null ?
      blockInfo.getDataSource().getReloadTriggers() : new ReloadTriggers();
  }

  protected RenderValues getRv() {
    if (rv == null) {
      newRv();
    }
    return rv;
  }

  public ThemeHelper getThemeHelper() {
    return themeHelper;
  }

  public BlockInfo.UiInfo getUiInfo() {
    return blockInfo.getUiInfo();
  }

  /**
   * A missing height counts as SINGLE.
   */
  protected BlockInfo.UiInfo.Height getViewHeight() {
    final BlockInfo.UiInfo.Height height = blockInfo.getUiInfo().getHeight();
    return height == null ? BlockInfo.UiInfo.Height.SINGLE : height;
  }

  /**
   * Hashes the same three values that equals compares, so equal creators hash alike.
   */
  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{ blockInfo,
      getBlockContent(), getActions()
    });
  }

  final BlockCreator<C, A, H> initInfo(BlockInfo<C, A> info) {
    this.blockInfo = info;
    return this;
  }

  public boolean isFromBlockInfo(BlockInfo info) {
    return blockInfo.equals(info);
  }

  /**
   * Compares the laid-out pixel height exactly with the dimension value, so it can only be true
   * after layout.
   */
  protected boolean isSingleHeightBlock() {
    return viewHolder.blockContentView.getHeight() == viewHolder.blockContentView.getContext()
        .getResources()
        .getDimension(R.dimen.block_height);
  }

  public void loadLazyBlockData(final BlockDataLoadedListener blockDataLoadedListener) {
    // A latch still at 1 means a load has started and not yet delivered, so a second call returns
    // without notifying its listener. When data is embedded the latch is counted down at once.
    if (lazyDataLoadingLatch != null && lazyDataLoadingLatch.getCount() == MAX_SIMULTANEOUS_DATA_LOADING) return;

    // A fresh latch is created for each load, replacing the one from a finished load.
    lazyDataLoadingLatch = new CountDownLatch(MAX_SIMULTANEOUS_DATA_LOADING);

    if (blockInfo.getEmbeddedBlockData() != null) {
      lazyDataLoadingLatch.countDown();
      blockDataLoadedListener.onBlockDataLoaded();
    } else {
      // In the callback the latch is released before the data is stored, so a load call made from
      // the listener is not blocked.
      blockInfo.getSourceLoader()
          .loadTypedSource(blockInfo.getLazyDataType(), new TypedSourceConsumer<BlockData<C, A>>() {
            @Override
            public void onTypedSourceLoaded(BlockData<C, A> value) {
              lazyDataLoadingLatch.countDown();

              initBlockData(value);

              blockDataLoadedListener.onBlockDataLoaded();
            }
          });
    }
  }

  /**
   * Render values are replaced on every setup. A data source that disables response rendering gets
   * the shared DoNotRenderValues.
   */
  @VisibleForTesting
  public void newRv() {
    if (blockInfo.getDataSource() != null && !blockInfo.getDataSource().shouldRenderResponse()) {
      rv = DoNotRenderValues.instance;
    } else {
      rv = new RenderValues();
    }
  }

  /**
   * This hook and onBlockVisible, validate and removeBlockClickFeedback do nothing here;
   * subclasses override them as needed.
   */
  public void onBlockHidden() {
  }

  public void onBlockVisible() {
  }

  /**
   * Skipped while the service manager reports sleeping. After a reload, view setup and theming run
   * inside the listener, synchronously for embedded data.
   */
  public void onReloadTriggered() {
    if (ServiceManager.getInstance().isSleeping()) return;

      loadLazyBlockData(()-> {
        reSetupBlockView();
        themeBlockView();
      });

  }

  /**
   * Returns the raw string when the data source disables rendering; otherwise it renders through
   * Mustache with the current render values.
   */
  protected String optionalRender(String string) {
    if (blockInfo.getDataSource() != null && !blockInfo.getDataSource().shouldRenderResponse()) {
      return string;
    } else {
      return obligatoryRender(string);
    }
  }

  protected void removeBlockClickFeedback() {}

  public BlockCreator reSetupBlockView() {
    return setupBlockView();
  }

  public BlockCreator reThemeBlockView() {
    themeBlockView();
    return this;
  }

  /**
   * updateReceiver keeps only the latest receiver, and unregisterFromChanges removes exactly that
   * one, so each registration pairs with one unregistration.
   */
  public BlockCreator registerReloadTriggers() {
    updateReceiver = getBlockReloadReceiver();
    broadcastManager.registerReceiver(updateReceiver, new AppReloadFilter(getReloadTriggers()));
    return this;
  }

  @VisibleForTesting
  public void setBlockInfoForUnitTest(BlockInfo<C, A> blockInfoForUnitTest){
    this.blockInfo = blockInfoForUnitTest;
  }

  /**
   * newRv runs first so the title renders with values reset for this setup. Block data must
   * already be available.
   */
  public BlockCreator setupBlockView() {
    newRv();

    if (viewHolder.titleView != null) {
      viewHolder.titleView.setText(optionalRender(getBlockContent().getTitleText()));
    }
    setupActions();
    return this;
  }

  /**
   * Subclasses wire their actions here; setupBlockView calls this after the title is set.
   */
  protected abstract BlockCreator setupActions();

  /**
   * Themes the title text and the block background from the merged directives.
   */
  public BlockCreator themeBlockView() {
    final JsonNode blockDirectives = getBlockDirectives();

    Themer.themeTextView("title", viewHolder.titleView, blockDirectives);
    Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives);

    return this;
  }

  public void unregisterFromChanges() {
    broadcastManager.unregisterReceiver(updateReceiver);
  }

  public void validate() {
  }

  public BlockCreator withNavThemeDirectives(JsonNode navThemeDirectives) {
    this.navThemeDirectives = navThemeDirectives;
    return this;
  }

  /**
   * Sets the id just as the holder's private setBlockViewId does.
   */
  public BlockCreator withNewViewId(int id) {
    viewHolder.blockContentView.setId(id);
    return this;
  }

  /**
   * Replaces the info only; the view changes only after the next setup and theming.
   */
  public BlockCreator withUpdatedBlockInfo(BlockInfo<C, A> blockInfo) {
    return initInfo(blockInfo);
  }

  public BlockCreator withViewHolder(H viewHolder) {
    this.viewHolder = viewHolder;
    return this;
  }
}
