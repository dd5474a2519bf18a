/*
 * Shows a tree of categories as a RecyclerView of section titles and category rows, and starts the
 * chosen content when a row is tapped. setCategoryInfo swaps in a new CategoryInfoHolder,
 * getItemViewType picks the row kind, and each holder's bind reads its own entry from that
 * holder's list. Row status text and progress bar depend on the navigation destination and the
 * shared mFilterState, and bar counts from earlier binds are kept per position in mProgressCounts.
 * A tap either opens a nested categories fragment, or collects the purchased categories under the
 * row and sends them through startContent to a destination-specific start method that hands off to
 * FragmentFactory. The context is cast to Activity and BaseActivity on these paths, so it must be
 * one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter whose list mixes CategoriesSection entries and CategoryInfo rows, and whose row
 * rendering and tap handling both branch on the destination of mNavigationItemAsset.
 */
public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type values. getItemViewType in this class returns only TYPE_CATEGORY_ITEM or
	 * TYPE_CATEGORY_SECTION, and onCreateViewHolder returns null for any other value.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_CATEGORY_SECTION = 1;
	static final int TYPE_HEADER = 2;
	static final int TYPE_MNEMONIC_ITEM = 3;

    /**
     * Used to commit the nested categories fragment and the mnemonic list fragment, both of which
     * replace this list.
     */
    private FragmentManager mFragmentManager;
	/**
	 * Shared navigation asset for this screen. startMnemonics and startWebPages set its extra
	 * string, and that value stays on it for later taps.
	 */
	NavigationItemAsset mNavigationItemAsset;
	Context mContext;
	FilterState mFilterState;
    LayoutInflater mLayoutInflater;
    String mNameSingular;
	String mNamePlural;
	/**
	 * Starts as a fresh holder, so getItemCount and binding have a list to read before
	 * setCategoryInfo is first called.
	 */
	CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();
    /**
     * Stays false unless the destination is flashcards. When true, bars show incorrect and correct
     * counts instead of red, yellow and green, and the empty-row snackbar uses the
     * correct/incorrect wording.
     */
    boolean mShowSimpleFilters;
    /**
     * Last red, yellow and green counts drawn, keyed by adapter list position rather than by
     * category. setCategoryInfo never clears it, so after the list changes a position's previous
     * values can come from a different category.
     */
    private SparseArray<int[]> mProgressCounts = new SparseArray<>();

    public CategoriesItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                                 @NonNull NavigationItemAsset navigationItemAsset, FilterState filterState) {
	    // Remaining arguments are stored before setupNames runs, because setupNames reads mContext
	    // and mNavigationItemAsset.
	    Debug.v();
	    mContext = context;
        mFragmentManager = fragmentManager;
    	mLayoutInflater = LayoutInflater.from(context);
    	mNavigationItemAsset = navigationItemAsset;
    	mFilterState = filterState;
        // Only flashcard destinations read the simple-filters setting. Terminology shares the
        // flashcard rendering path but always uses the three-colour bar.
        if (NavigationDestination.isFlashcard(navigationItemAsset.getNavigationDestination())) {
            mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        }
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
		// The navigation item's resource id is used as the category type id to look up display
		// names.
		setupNames(context, navigationItemAsset.getResourceId());
	}

    /**
     * Draws the bar in two passes: first the counts stored for this position with the false flag,
     * or a cleared bar if none are stored, then the new counts with the true flag. It then saves
     * the new counts. Example: the first bind of position 3 with 2, 1, 4 clears, draws 2, 1, 4,
     * and stores them. A rebind with 3, 1, 4 draws 2, 1, 4 as the false pass, then 3, 1, 4.
     */
    private void fillBar(@NonNull ProgressMeter progressMeter,
                         int position, int total, int red, int yellow, int green) {
        int[] counts = mProgressCounts.get(position);
        if (counts == null) {
	        progressMeter.clearProgressBar();
        } else {
            progressMeter.updateProgressBar(false, total, counts[0], counts[1], counts[2]);
        }
        progressMeter.updateProgressBar(true, total, red, yellow, green);
        mProgressCounts.put(position, new int[] {red, yellow, green});
    }

    /**
     * Appends to flashcards the cards of the given categories that match the current filter,
     * querying at most 70 category ids per call.
     */
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> categoryAssets, @NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v();
        int categorySize = categoryAssets.size();
        // Query in chunks of at most 70 categories
        if (categorySize > 70) {
            ArrayList<CategoryAsset> categoryAssetArrayList = new ArrayList<>(categoryAssets.subList(70, categorySize));
	        loadFlashcards(categoryAssetArrayList, flashcards);
            categoryAssets = new ArrayList<>(categoryAssets.subList(0, 70));
            categorySize = categoryAssets.size();
        }
        // Builds a clause such as categories.id IN(4,7,9). startFlashcards returns early on an
        // empty list, so on that path this clause is never built with an empty IN().
        StringBuilder categorySelection = new StringBuilder();
        categorySelection.append("categories.id");
        categorySelection.append(" IN(");
        for (int i = 0; i < categorySize; i++) {
            if (i > 0) {
                categorySelection.append(",");
            }
            categorySelection.append(categoryAssets.get(i).getId());
        }
        categorySelection.append(")");
	    Debug.v("categorySelection: %s", categorySelection);
	    // Each filter state runs one AssetHelper query and appends its results. ALL and the three
	    // colour states query by status id, with ALL using the unanswered status and a true flag.
	    // INCORRECT and CORRECT query by the correct flag, and SAVED uses the saved-status query.
	    // A state not listed adds nothing.
	    switch (mFilterState.state) {
		    case ALL:	// All
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection.toString(), 0,
                        FlashcardStatus.getInstance(mContext).unanswered, true));
				break;
		    case INCORRECT:	// No
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext, categorySelection.toString(), 0, false));
				break;
		    case CORRECT:	// Yes
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext, categorySelection.toString(), 0, true));
				break;
		    case RED:	// Red
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection.toString(), 0,
	                    FlashcardStatus.getInstance(mContext).red, false));
				break;
		    case YELLOW:	// Yellow
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection.toString(), 0,
	                    FlashcardStatus.getInstance(mContext).yellow, false));
				break;
		    case GREEN:	// Green
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection.toString(), 0,
	                    FlashcardStatus.getInstance(mContext).green, false));
				break;
		    case SAVED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(mContext.getContentResolver(), categorySelection.toString(), 0));
			    break;
	    }
    }

	@Override
	public int getItemCount() {
		// Counts section entries as well as category rows.
		return mCategoryInfoHolder.categoryInfoList.size();
	}

	@Override
	public int getItemViewType(int position) {
        // Any entry that is a CategoriesSection gets the section layout. Every other entry is a
        // category row.
        return mCategoryInfoHolder.categoryInfoList.get(position) instanceof CategoriesSection ? TYPE_CATEGORY_SECTION : TYPE_CATEGORY_ITEM;
	}

	@Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    	((ViewHolderBinder)holder).bind();
    }

	@NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    	// Inflates without attaching to the parent, as RecyclerView requires.
    	switch (viewType) {
    		case TYPE_CATEGORY_SECTION:
			    return new CategorySectionHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
    		case TYPE_CATEGORY_ITEM:
			    return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
		    default:
				return null;
	    }
    }

    /**
     * Used for destinations other than questions and quizzes. The bar is hidden, and status uses
     * the unanswered purchased and unanswered total counts.
     */
    private void setupAsDefault(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo, int position) {
	    Debug.v(position);
        holder.progressBar.setVisibility(View.GONE);
        holder.categoryStatus.setText(Utils.getStatusText(mContext, mNameSingular, mNamePlural, categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal));
    }

    /**
     * Status counts follow the filter, but the bar's total always covers every question in the
     * category so filtered rows show their share. Example: with the RED filter, unansweredTotal
     * 10, red 3, yellow 2, green 5 and redPurchased 1, the status uses 1 of 3 and the bar has
     * total 20 with segments 3, 0, 0.
     */
    private void setupAsQuestions(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo, int position) {
	    Debug.v("state: %s, position: %d, categoryInfo: %s", mFilterState.state, position, categoryInfo);

	    int available = categoryInfo.unansweredPurchased;
	    int total = categoryInfo.unansweredTotal;
	    int incorrect = 0;
	    int correct = 0;
	    int red = 0;
	    int yellow = 0;
	    int green = 0;

	    // In SAVED, the status uses the saved counts and the bar segments use the saved breakdown,
	    // while the bar total still comes from the category's overall counts.
	    switch (mFilterState.state) {
		    case ALL:
			    incorrect = categoryInfo.incorrect;
			    correct = categoryInfo.correct;
			    red = categoryInfo.red;
			    yellow = categoryInfo.yellow;
			    green = categoryInfo.green;
			    break;
		    case INCORRECT:
			    total = categoryInfo.incorrect;
			    available = categoryInfo.incorrectPurchased;
			    incorrect = total;
			    break;
		    case CORRECT:
			    total = categoryInfo.correct;
			    available = categoryInfo.correctPurchased;
			    correct = total;
			    break;
		    case RED:
			    total = categoryInfo.red;
			    available = categoryInfo.redPurchased;
			    red = total;
			    break;
		    case YELLOW:
			    total = categoryInfo.yellow;
			    available = categoryInfo.yellowPurchased;
			    yellow = total;
			    break;
		    case GREEN:
			    total = categoryInfo.green;
			    available = categoryInfo.greenPurchased;
			    green = total;
			    break;
		    case SAVED:
			    total = categoryInfo.saved;
			    available = categoryInfo.savedPurchased;
			    incorrect = categoryInfo.savedIncorrect;
			    correct = categoryInfo.savedCorrect;
			    red = categoryInfo.savedRed;
			    yellow = categoryInfo.savedYellow;
			    green = categoryInfo.savedGreen;
			    break;
		    default:
			    break;
	    }

        holder.categoryStatus.setText(Utils.getStatusText(mContext, mNameSingular, mNamePlural, available, total));
        // Simple mode draws incorrect in the first segment and correct in the last, with the
        // middle one at zero. Colour filters leave incorrect and correct at zero, so under a RED,
        // YELLOW or GREEN filter this bar shows no segments.
        if (mShowSimpleFilters) {
	        fillBar(holder.progressBar, position, categoryInfo.unansweredTotal + categoryInfo.incorrect + categoryInfo.correct, incorrect, 0, correct);
        } else {
            fillBar(holder.progressBar, position, categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green, red, yellow, green);
        }
    }

    /**
     * Hides the bar. A category that holds exactly one quiz and has no subcategories shows that
     * quiz's own state, score and time through QuizUtils. Any other category shows how many of its
     * quizzes are available out of the total.
     */
    private void setupAsQuiz(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo, int position) {
	    Debug.v("position: %d, info: %s", position, categoryInfo);

        holder.progressBar.setVisibility(View.GONE);
        int total = categoryInfo.quizTotal;
        int available = categoryInfo.quizFreeTotal;
        Debug.v("total: %d, available: %d", total, available);
        if (total == 1 && categoryInfo.subcategoryInfos.size() == 0) {
            int category_state_status_id = categoryInfo.category_state_status_id;
            int category_state_number = categoryInfo.category_state_number;
            // The question total here sums unanswered with the three colour counts, the same total
            // the three-colour bar uses.
            int questionTotal = categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            int correct = categoryInfo.correct;
            int time = categoryInfo.time;
            String status = QuizUtils.getQuizStatusText(mContext, category_state_status_id, category_state_number, questionTotal, correct, time);
	        holder.categoryStatus.setText(status);
        } else {
            holder.categoryStatus.setText(Utils.getStatusText(mContext, mNameSingular, mNamePlural, available, total));
        }
    }

    /**
     * Purchased categories hide the lock. Locked ones show it, and tapping it opens the upgrade
     * screen for the category's purchase order, with the category id as the source detail.
     */
    private void setupCategoryLock(@NonNull CategoryItemHolder holder, @NonNull final CategoryInfo categoryInfo) {
        if (categoryInfo.isPurchased()) {
            holder.lock.setVisibility(View.GONE);
        } else {
            holder.lock.setVisibility(View.VISIBLE);
            holder.lock.setOnClickListener(view -> {
	            FragmentFactory.showUpgradeScreen(mContext,
                        categoryInfo.getPurchaseOrder(),
	                    mContext.getString(R.string.property_upgrade_screen_source_locked_category),
	                    String.valueOf(categoryInfo.getId()));
            });
        }
    }

	/**
	 * Replaces the whole list and triggers a full rebind. Nothing here copies the holder, so later
	 * changes to it show up on the next bind.
	 */
	public void setCategoryInfo(CategoryInfoHolder categoryInfo) {
        mCategoryInfoHolder = categoryInfo;
		notifyDataSetChanged();
	}

	/**
	 * Takes the singular and plural display names from the category type. If the type is missing
	 * or either name is empty, both names are replaced with a pair chosen by destination. Example:
	 * a type with a singular name but an empty plural gets quiz/quizzes on a quiz screen.
	 */
	private void setupNames(@NonNull Context context, int categoryTypeId) {
        Debug.v();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
        if (categoryTypeAsset != null) {
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }
	    if (TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural)) {
		    String destination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isMnemonic(destination)) {
			    mNameSingular = mContext.getString(R.string.mnemonic);
			    mNamePlural = mContext.getString(R.string.mnemonics);
		    } else if (NavigationDestination.isLearningModule(destination)) {
			    mNameSingular = mContext.getString(R.string.learning_module);
			    mNamePlural = mContext.getString(R.string.learning_modules);
		    } else {
			    mNameSingular = mContext.getString(R.string.item);
			    mNamePlural = mContext.getString(R.string.items);
		    }
	    }
	    Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }
    
    /**
     * Picks the status and bar rendering by destination, then always applies the lock state last
     * so that every row type gets it.
     */
    private void setupView(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo, int position) {
        Debug.v();
	    String destination = mNavigationItemAsset.getNavigationDestination();
	    if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)) {
            setupAsQuestions(holder, categoryInfo, position);
        }
        else if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            setupAsQuiz(holder, categoryInfo, position);
        } else {
            setupAsDefault(holder, categoryInfo, position);
        }
        setupCategoryLock(holder, categoryInfo);
    }

    /**
     * Opens an attachments screen for all the given categories, passing their ids in list order as
     * extra ints on a new navigation item.
     */
    private void startAttachments(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("attachments");
        int size = categoryAssets.size();
        int[] id = new int[size];
        for (int i = 0; i < size; i++) {
            id[i] = categoryAssets.get(i).getId();
        }
        navigationItemAsset.setExtraInts(id);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

	/**
	 * Gathers the filtered flashcards for the given categories and opens them with a progress
	 * meter. The meter's counts come only from the tapped row's CategoryInfo, while the cards come
	 * from every category passed in.
	 */
	private void startFlashcards(@NonNull ArrayList<CategoryAsset> categoryAssets, @NonNull CategoryInfo categoryInfo) {
        Debug.v("filter: %s, categories: %s, categoryInfo: %s", mFilterState.state, categoryAssets.size(), categoryInfo);
        // Nothing opens when no category is given, so loadFlashcards is never run with an empty id
        // list.
        if (categoryAssets.size() == 0) {
            Debug.v("No categories selected");
            return;
        }
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
	    int status;
	    // Stays null for every state except INCORRECT and CORRECT, which set it to false and true.
	    Boolean correct = null;
	    int correctCount = 0;
	    int incorrectCount = 0;
	    int greenCount = 0;
	    int yellowCount = 0;
	    int redCount = 0;
	    // Only the ALL filter sets this to true.
	    boolean clearUnanswered = false;
	    switch (mFilterState.state) {
		    case ALL:	// All
			    status = FlashcardStatus.getInstance(mContext).unanswered;
			    incorrectCount = categoryInfo.incorrect;
			    correctCount = categoryInfo.correct;
			    greenCount = categoryInfo.green;
			    yellowCount = categoryInfo.yellow;
			    redCount = categoryInfo.red;
			    clearUnanswered = true;
				break;
		    case INCORRECT:	// No
			    status = FlashcardStatus.getInstance(mContext).unanswered;
			    correct = false;
			    incorrectCount = categoryInfo.incorrect;
			    break;
		    case CORRECT:	// Yes
			    status = FlashcardStatus.getInstance(mContext).unanswered;
			    correct = true;
			    correctCount = categoryInfo.correct;
			    break;
		    case RED:	// Red
			    status = FlashcardStatus.getInstance(mContext).red;
			    redCount = categoryInfo.red;
			    break;
		    case YELLOW:	// Yellow
			    status = FlashcardStatus.getInstance(mContext).yellow;
			    yellowCount = categoryInfo.yellow;
			    break;
		    case GREEN:	// Green
			    status = FlashcardStatus.getInstance(mContext).green;
			    greenCount = categoryInfo.green;
			    break;
		    case SAVED:
			    status = FlashcardStatus.getInstance(mContext).unanswered;
			    incorrectCount = categoryInfo.savedIncorrect;
			    correctCount = categoryInfo.savedCorrect;
			    greenCount = categoryInfo.savedGreen;
			    yellowCount = categoryInfo.savedYellow;
			    redCount = categoryInfo.savedRed;
			    break;
		    // States not listed fall back to the unanswered status with every count at zero.
		    default:
			    status = FlashcardStatus.getInstance(mContext).unanswered;
			    break;
	    }
	    loadFlashcards(categoryAssets, flashcards);
	    Debug.v("incorrect: %d, correct: %d", incorrectCount, correctCount);
        // The shuffled list returned by Utils is what gets opened, so the reassignment matters.
        // The card count is taken after shuffling.
        flashcards = Utils.randomizeFlashcards(mContext, flashcards);
        int cards = flashcards.size();
	    ProgressMeterData progressMeterData = new ProgressMeterData(mContext, cards, incorrectCount, correctCount, greenCount, yellowCount, redCount,
			    clearUnanswered, status, correct);
	    Debug.v("cards: %d, progressMeterData: %s", cards, progressMeterData);
	    Debug.v("Starting viewpager");
        FragmentFactory.setFragment((Activity)mContext, mNavigationItemAsset, flashcards, progressMeterData);
    }

    /**
     * If exactly one category was given and it has exactly one learning module, that module opens
     * directly. Otherwise a learning-module list opens for the ids of all the given categories.
     */
    private void startLearningModules(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        if (categoryAssets.size() == 1) {
            ArrayList<LearningModuleAsset> assets = AssetHelper.loadLearningModuleAssets(mContext.getContentResolver(), 0, new int[] {categoryAssets.get(0).getId()});
            if (assets.size() == 1) {
	            navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(assets.get(0).getId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
	            return;
            }
        }
        int size = categoryAssets.size();
        int[] id = new int[size];
        for (int i = 0; i < size; i++) {
            id[i] = categoryAssets.get(i).getId();
        }
        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.setExtraInts(id);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

	/**
	 * Collects the mnemonics of every given category in order and labels the result with the first
	 * category's name. Exactly one mnemonic opens the pager directly. Any other count, zero
	 * included, opens a mnemonic list fragment with the collected list placed in its arguments.
	 */
	private void startMnemonics(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();
        ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();
        String extraString = null;
        for (CategoryAsset categoryAsset : categoryAssets) {
            if (extraString == null) {
                extraString = categoryAsset.getName();
            }
	        mnemonicAssets.addAll(AssetHelper.loadMnemonics(mContext.getContentResolver(), String.valueOf(categoryAsset.getId())));
        }
	    Debug.v("Total mnemonics: %d", mnemonicAssets.size());
	    if (mnemonicAssets.size() == 1) {
            // Only the single-mnemonic path writes the label onto the shared navigation asset. The
            // list path passes the label to the fragment instead.
            mNavigationItemAsset.setExtraString(extraString);
		    startMnemonicPager(mnemonicAssets, mnemonicAssets.get(0));
	    } else {
            Fragment fragment = CategoriesMnemonicsFragment.newInstance(mNavigationItemAsset, extraString, true, false);
            fragment.getArguments().putParcelableArrayList("args_mnemonic_list", mnemonicAssets);
		    FragmentFactory.commitFragment(mFragmentManager, fragment);
	    }
	}

	/**
	 * Starts a quiz only when exactly one category was given, so a tap that yields several
	 * categories opens nothing. The new navigation item copies the destination and carries the
	 * category's name and id.
	 */
	private void startQuiz(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();
		if (categoryAssets.size() == 1) {
			CategoryAsset categoryAsset = categoryAssets.get(0);
			NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
			navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
			navigationItemAsset.setName(categoryAsset.getName());
			navigationItemAsset.setResourceId(categoryAsset.getId());
			QuizUtils.checkForQuizStart(mContext, navigationItemAsset, categoryAsset.getId());
		}
	}

    /**
     * Drills into a category that has subcategories by committing a new categories fragment. The
     * fragment is built from a copy of the navigation asset with the category id as its extra int.
     * The fragment class depends on the destination, and learning modules pass true where web
     * pages and attachments pass false.
     */
    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {
        Debug.v();
        String destination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(destination);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(categoryInfo.getId());
        navigationItemAsset.setName(categoryInfo.getName());

        CategoriesFragment categoriesFragment = null;
        if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)
                || NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            categoriesFragment = CategoriesHeaderFragment.newInstance(navigationItemAsset, mFilterState, categoryInfo.getName(), false);
        } else if (NavigationDestination.isMnemonic(destination)) {
	        categoriesFragment = CategoriesMnemonicsFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false, false);
		} else if (NavigationDestination.isWebPage(destination) || NavigationDestination.isAttachment(destination)) {
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false);
        } else if (NavigationDestination.isLearningModule(destination)) {
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), true);
		}

	    FragmentFactory.commitFragment(mFragmentManager, categoriesFragment);
    }

	/**
	 * Collects the web pages of every given category in order, labels the shared navigation asset
	 * with the first category's name, and opens the result even when no pages were found.
	 */
	private void startWebPages(@NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();

        ArrayList webPageAssets = new ArrayList<>();
        for (CategoryAsset categoryAsset : categoryAssets) {
	        webPageAssets.addAll(AssetHelper.loadWebPages(mContext.getContentResolver(), String.valueOf(categoryAsset.getId())));
        }

	    Debug.v("Total web pages: %s", webPageAssets.size());
	    if (categoryAssets.size() > 0) {
		    mNavigationItemAsset.setExtraString(categoryAssets.get(0).getName());
	    }
	    FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, webPageAssets);
	}

    /**
     * Sends the collected categories to the start method for the current destination. A
     * destination not matched here does nothing.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> categoryAssets, @NonNull CategoryInfo categoryInfo) {
        Debug.v();
	    String destination = mNavigationItemAsset.getNavigationDestination();
	    if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)) {
	        startFlashcards(categoryAssets, categoryInfo);
	    } else if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
	        startQuiz(categoryAssets);
	    } else if (NavigationDestination.isMnemonic(destination)) {
            startMnemonics(categoryAssets);
        } else if (NavigationDestination.isWebPage(destination)) {
		    startWebPages(categoryAssets);
        } else if (NavigationDestination.isAttachment(destination)) {
            startAttachments(categoryAssets);
        } else if (NavigationDestination.isLearningModule(destination)) {
            startLearningModules(categoryAssets);
	    }
    }

	/**
	 * Opens the mnemonic pager at the position of the chosen mnemonic, with a meter sized to the
	 * whole list and every count at zero. The index comes from indexOf, so it is -1 when the
	 * mnemonic is not in the list.
	 */
	void startMnemonicPager(@NonNull ArrayList<MnemonicAsset> mnemonicAssets, MnemonicAsset mnemonicAsset) {
		ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mnemonicAssets.size(),
				0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
		progressMeterData.setIndex(mnemonicAssets.indexOf(mnemonicAsset));
		FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, mnemonicAssets, progressMeterData);
	}

    /**
     * Flattens a list of category infos depth-first, keeping purchased ones. An unpurchased info
     * is skipped together with its whole subtree. Example: for purchased P with children A
     * purchased and B locked, and C purchased under B, calling this on P's children returns A and
     * its descendants, but not B or C.
     */
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categoryInfos) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        for (CategoryInfo categoryInfo : categoryInfos) {
            if (categoryInfo.isPurchased()) {
                categoryAssets.addAll(getCategoriesToStart(categoryInfo));
            }
        }
        return categoryAssets;
    }

    /**
     * Puts the info itself first if purchased, then its children through the list version. The tap
     * handler only calls this for purchased rows, so the tapped category leads the result, e.g.
     * [P, A].
     */
    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo categoryInfo) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        if (categoryInfo.isPurchased()) {
            categoryAssets.add(categoryInfo);
        }
        categoryAssets.addAll(getCategoriesToStart(categoryInfo.subcategoryInfos));
        return categoryAssets;
    }

	/**
	 * When true, the holders subtract one from the adapter position to skip a header row. Here it
	 * returns false, so adapter positions index the list directly.
	 */
	boolean hasHeader() {
		return false;
	}

	/**
	 * Row holder for a CategoryInfo. It binds the title and status and decides what a tap does.
	 */
	private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
		TextView categoryTitle;
        ImageView lock;
	    TextView categoryStatus;
	    ProgressMeter progressBar;

		CategoryItemHolder(View itemView) {
			super(itemView);
			categoryTitle = itemView.findViewById(R.id.category);
			categoryStatus = itemView.findViewById(R.id.status);
            lock = itemView.findViewById(R.id.btn_lock);
            progressBar = itemView.findViewById(R.id.bar);
		}

		@Override
		public void bind() {
			int position = getAdapterPosition() - (hasHeader() ? 1 : 0);
            CategoryInfo info = mCategoryInfoHolder.categoryInfoList.get(position);
            // A ParentCategoryInfo row is titled with the localized word for "all" before the
            // name, and the same title is used for accessibility.
            String title = (info instanceof ParentCategoryInfo ? mContext.getString(R.string.all) + " " : "") + info.getName();
            Debug.v("title: %s", title);
            setupView(this, info, position);
            itemView.setContentDescription(title);
            categoryTitle.setText(title);
            categoryTitle.setContentDescription(title);
            if (info.getPurchaseOrder() != null) {
	            lock.setContentDescription(info.getPurchaseOrder().getName());
            }

            // A row that has subcategories and is not a parent row drills down. Parent rows and
            // leaf rows try to start content instead.
            itemView.setOnClickListener(view -> {
	            Debug.v();
	            if (!(info instanceof ParentCategoryInfo) && info.subcategoryInfos.size() != 0) {
                    startSubcategoryInstance(info);
	            } else {
	                if (info.isPurchased()) {
                        // A purchased row whose status text begins with "0" shows a snackbar
                        // asking the user to pick a category instead of starting anything. If the
                        // activity has no coordinator layout, nothing is shown.
                        if (categoryStatus.getText().toString().startsWith("0")) {
                            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
                            if (coordinatorLayout != null) {
                                Snackbar.make(coordinatorLayout, mContext.getString(mShowSimpleFilters ? R.string.must_select_category_correct_incorrect : R.string.must_select_category_know_somewhatknow_dontknow), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
	                        // The tapped row's info supplies the filter counts, and its purchased
	                        // descendants supply the content.
	                        startContent(getCategoriesToStart(info), info);
                        }
                    } else {
	                    FragmentFactory.showUpgradeScreen(mContext,
                                info.getPurchaseOrder(),
	                            mContext.getString(R.string.property_upgrade_screen_source_locked_category),
	                            String.valueOf(info.getId()));
                    }
	            }
				// Runs for every tap, whether it drilled down, started content, showed the
				// snackbar or opened the upgrade screen.
				trackViewedCategoryEvent(info);
	        });
		}
	}

	/**
	 * Sends a viewed-category analytics event with the category's id and name, but only for
	 * flashcard, terminology and mnemonic destinations. Other destinations leave eventId at 0 and
	 * nothing is sent.
	 */
	private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
		int eventId = 0;
        if (NavigationDestination.isFlashcard(navigationDestination)) {
            eventId = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(navigationDestination)) {
            eventId = R.string.event_viewed_terminology_category;
        } else if (NavigationDestination.isMnemonic(navigationDestination)) {
            eventId = R.string.event_viewed_mnemonic_category;
		}
		if (eventId > 0) {
			HashMap<String, String> params = new HashMap<>();
			params.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryInfo.getId()));
			params.put(mContext.getString(R.string.property_category_name), String.valueOf(categoryInfo.getName()));
			Analytics.getInstance().trackEvent(eventId, params);
		}
	}

	/**
	 * Holder for a non-clickable section title row.
	 */
	private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
    	TextView sectionName;

	    CategorySectionHolder(View itemView) {
		    super(itemView);
		    // Disabling the row keeps section titles from acting as tappable items.
		    itemView.setEnabled(false);
		    sectionName = itemView.findViewById(R.id.section);
	    }

	    @Override
	    public void bind() {
		    int position = getAdapterPosition() - (hasHeader() ? 1 : 0);
		    // The cast holds because getItemViewType only chooses this holder for
		    // CategoriesSection entries.
		    String sectionTitle = ((CategoriesSection) mCategoryInfoHolder.categoryInfoList.get(position)).title;
		    itemView.setContentDescription(sectionTitle);
		    sectionName.setText(sectionTitle);
		    sectionName.setContentDescription(sectionTitle);
	    }
    }
}
