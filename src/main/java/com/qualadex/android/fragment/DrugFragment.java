/*
 * Builds a drug detail page as one styled text from a Realm database reached through FdbData.
 * onCreateView reads the drug id, gets the Realm instance and calls updateView. updateView loads
 * the drug, takes the title from its first generic name and appends sections in a fixed order:
 * names, routes, classifications, side effects, counseling, precautions, interactions and patient
 * education. Every section after routes comes from find, which queries one table by generic drug
 * id, and addSection leaves out any section with no lines.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Drug detail: the generic drug of the given id and every drug table that points at it, shown as
 * plain text sections.
 */
public class DrugFragment extends BaseFragment {

    private static final String ARGS_DRUG_ID = "args_drug_id";

    /**
     * Stored as a long although it arrives as an int argument. It is used both by getDrug and by
     * every generic_drug_id query.
     */
    private long mDrugId;
    private Realm mRealm;

    public static DrugFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int drugId) {
        Debug.v("drugId: %d", drugId);
        DrugFragment fragment = new DrugFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(ARGS_DRUG_ID, drugId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_drug, container, false);
        // getInt returns 0 when the argument is absent.
        mDrugId = getArguments().getInt(ARGS_DRUG_ID);
        mRealm = FdbData.getInstance().getRealmInstance();
        // Must run after mDrugId and mRealm are set, because find and the route lookup read both.
        updateView(0);
        return mView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int loaderId) {
        GenericDrug drug = FdbData.getInstance().getDrug(mDrugId);
        // an id with no drug gives an invalid object: the page stays empty
        if (!drug.isLoaded() || !drug.isValid()) {
            Debug.w("No drug %d", mDrugId);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        List<String> genericNames = values(drug.realmGet$genericNames());
        if (!genericNames.isEmpty()) {
            // The first generic name becomes the title; with no names, mTitle keeps its earlier
            // value.
            mTitle = genericNames.get(0);
        }
        addSection(text, R.string.drug_generic_names, genericNames);
        addSection(text, R.string.drug_brand_names, values(drug.realmGet$brandNames()));

        List<String> lines = new ArrayList<>();
        if (drug.realmGet$routes() != null) {
            for (GenericDrugRoute drugRoute : drug.realmGet$routes()) {
                // Each route link carries a route id that is looked up in the Route table. A link
                // whose route is not found adds no line.
                Route route = mRealm.where(Route.class).equalTo("id", drugRoute.realmGet$route_id()).findFirst();
                if (route != null) {
                    lines.add(route.realmGet$name());
                }
            }
        }
        addSection(text, R.string.drug_routes, lines);

        lines = new ArrayList<>();
        for (Classification item : find(Classification.class)) {
            lines.add(item.realmGet$name());
        }
        addSection(text, R.string.drug_classifications, lines);

        lines = new ArrayList<>();
        for (SideEffectLink item : find(SideEffectLink.class)) {
            lines.add(getString(R.string.drug_label_value, item.realmGet$name(), item.realmGet$frequency()));
        }
        addSection(text, R.string.drug_side_effects, lines);

        lines = new ArrayList<>();
        for (CounselingMessage item : find(CounselingMessage.class)) {
            lines.add(item.realmGet$text());
        }
        addSection(text, R.string.drug_counseling, lines);

        // The precautions section combines five tables in this order: label warnings, disease
        // contraindications, then pregnancy, lactation and geriatric notes, each labeled with its
        // own string.
        lines = new ArrayList<>();
        for (LabelWarningDrugLink item : find(LabelWarningDrugLink.class)) {
            lines.add(item.realmGet$text());
        }
        for (DrugDiseaseContraindication item : find(DrugDiseaseContraindication.class)) {
            lines.add(getString(R.string.drug_label_value, item.realmGet$disease(), item.realmGet$severity()));
        }
        for (PrecautionsPregnancy item : find(PrecautionsPregnancy.class)) {
            lines.add(getString(R.string.drug_label_value, getString(R.string.drug_pregnancy), item.realmGet$text()));
        }
        for (PrecautionsLactation item : find(PrecautionsLactation.class)) {
            lines.add(getString(R.string.drug_label_value, getString(R.string.drug_lactation), item.realmGet$text()));
        }
        for (PrecautionsGeriatric item : find(PrecautionsGeriatric.class)) {
            lines.add(getString(R.string.drug_label_value, getString(R.string.drug_geriatric), item.realmGet$text()));
        }
        addSection(text, R.string.drug_precautions, lines);

        lines = new ArrayList<>();
        for (DrugDrugInteraction item : find(DrugDrugInteraction.class)) {
            // Each interaction is a line with its name and severity, followed by the interaction
            // text on the next line.
            lines.add(getString(R.string.drug_label_value, item.realmGet$name(), item.realmGet$severity()) + "\n" + item.realmGet$text());
        }
        addSection(text, R.string.drug_interactions, lines);

        lines = new ArrayList<>();
        for (PatientEducationMonograph monograph : find(PatientEducationMonograph.class)) {
            // The monograph title is a line of its own, followed by one labeled line for each of
            // its sections.
            lines.add(monograph.realmGet$title());
            if (monograph.realmGet$sections() != null) {
                for (PatientEducationMonographSection section : monograph.realmGet$sections()) {
                    lines.add(getString(R.string.drug_label_value, section.realmGet$title(), section.realmGet$text()));
                }
            }
        }
        addSection(text, R.string.drug_patient_education, lines);

        ((TextView) mView.findViewById(R.id.content)).setText(text);
    }

    /**
     * Rows of the table that point at this drug.
     */
    private <E extends RealmModel> RealmResults<E> find(Class<E> clazz) {
        return mRealm.where(clazz).equalTo("generic_drug_id", mDrugId).findAll();
    }

    /**
     * A null list gives an empty list, so addSection then leaves that section out.
     */
    private static List<String> values(List<RealmString> realmStrings) {
        List<String> values = new ArrayList<>();
        if (realmStrings != null) {
            for (RealmString realmString : realmStrings) {
                values.add(realmString.realmGet$value());
            }
        }
        return values;
    }

    /**
     * Appends a bold heading and one paragraph per line; a section without lines is left out.
     */
    private void addSection(@NonNull SpannableStringBuilder text, @StringRes int heading, @NonNull List<String> lines) {
        if (lines.isEmpty()) {
            return;
        }
        // Sections after the first are separated by a blank line.
        if (text.length() > 0) {
            text.append("\n\n");
        }
        int start = text.length();
        text.append(getString(heading));
        // Only the heading is bold. For example, with text "A\nx" (length 3) the separator makes
        // the length 5, so heading "B" spans 5 to 6, and the lines added next are outside the
        // span.
        text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String line : lines) {
            text.append("\n").append(line);
        }
    }
}
