/*
 * Shows the children of one scanned folder as a pie chart and lets the user drill into the folder
 * tree and back out of it. onCreate picks the starting folder from FileSystemStructure.Roots by
 * the path in the arguments. onCreateView builds the chart over the shared entries list, and the
 * slice-tap and back-button handlers move CurrentFolder and refill that list. clear and initialize
 * let a caller swap to another root, whether or not the view exists yet.
 */
package com.BM.storageanalyzer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChartFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the root path; the key text itself is never used
     * as a path.
     */
    private static final String ARG_PARAM1 = "/storage/emulated/0";
    private ArrayList<DataModel> ChildrenData;
    /**
     * Folder whose children the chart currently shows; slice taps, the back button and initialize
     * move it.
     */
    private DataModel CurrentFolder;
    /**
     * Maps each shown slice back to the model it came from, so a tapped slice can be resolved;
     * every GetPieEntries call rebuilds it.
     */
    private HashMap<PieEntry, DataModel> entryModelMap;
    private String rootPath;
    /**
     * The chart's data set is built over this very list, so the handlers clear and refill it in
     * place and then call notifyDataSetChanged instead of creating new chart data.
     */
    private final ArrayList<PieEntry> entries = new ArrayList<>();
    private View view;
    /**
     * Set when clear runs before the view exists, until initialize brings the next root;
     * onCreateView meanwhile skips filling the chart from CurrentFolder.
     */
    private Boolean InTransition = false;

    static ChartFragment newInstance(String path) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.rootPath = getArguments().getString(ARG_PARAM1);
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so roots that a scan appends
        // meanwhile are not seen; if no path matches, CurrentFolder keeps its previous value.
        for (DataModel model : FileSystemStructure.Roots) {
            if (model.getFile().getPath().equals(this.rootPath)) {
                this.CurrentFolder = model;
                break;
            }
        }
        // GetPieEntries relies on this map, which exists only after onCreate.
        this.entryModelMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_chart, container, false);
        final PieChart ChartView = this.view.findViewById(R.id.chart);
        final TextView FileInfoView = this.view.findViewById(R.id.file_info);
        ImageView backButton = this.view.findViewById(R.id.back_chart);
        Legend legend = ChartView.getLegend();
        legend.setTextColor(getResources().getColor(R.color.primaryText));
        legend.setWordWrapEnabled(true);
        ChartView.getDescription().setEnabled(false);
        FileInfoView.setSelected(true);
        // Fragment fields outlive a destroyed view, so slices left from an earlier view are
        // dropped first.
        this.entries.clear();
        // Needs CurrentFolder set, either by the lookup in onCreate or by initialize; during a
        // transition the chart is built over an empty list and shows no slices.
        if (!this.InTransition) {
            FileInfoView.setText(this.CurrentFolder.getPath());
            this.ChildrenData = this.CurrentFolder.getChildren();
            this.entries.addAll(GetPieEntries(this.CurrentFolder.getChildren()));
            ChartView.setCenterText(Formatter.formatShortFileSize(getContext(), this.CurrentFolder.getSize()));
        }
        PieDataSet dataSet = new PieDataSet(this.entries, "");
        PieData data = new PieData(dataSet);
        // With usePercentValues below, each label is a share of the shown slices' total, not of
        // the folder: slices worth 60 and 30 read as about two thirds and one third.
        data.setValueFormatter(new PercentFormatter(ChartView));
        dataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        dataSet.setValueTextSize(15.0f);
        dataSet.setValueLineVariableLength(true);
        dataSet.setValueLineColor(getResources().getColor(R.color.surface));
        dataSet.setValueTextColor(getResources().getColor(R.color.surface));
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        ChartView.setUsePercentValues(true);
        ChartView.setDrawHoleEnabled(true);
        ChartView.setCenterTextSize(16.0f);
        ChartView.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        ChartView.setHoleColor(getResources().getColor(R.color.surface));
        ChartView.setEntryLabelColor(getResources().getColor(R.color.colorPrimary));
        ChartView.setCenterTextColor(getResources().getColor(R.color.colorPrimary));
        ChartView.setExtraRightOffset(50.0f);
        ChartView.setHoleRadius(30.0f);
        ChartView.setData(data);
        ChartView.invalidate();
        ChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // clicks counts slice taps; at 8 or more, once the activity's interstitial has
                // loaded, the ad is shown and the count resets to 0, otherwise the count keeps
                // growing.
                UtilityClass.clicks++;
                if (UtilityClass.clicks >= 8 && ((OutputActivity) requireActivity()).mInterstitialAd.isLoaded()) {
                    ((OutputActivity) requireActivity()).mInterstitialAd.show();
                    UtilityClass.clicks = 0;
                }
                PieEntry selected = (PieEntry) e;
                // Only entries built by the last GetPieEntries call are in entryModelMap, so the
                // selected entry must come from the current data set.
                DataModel model = entryModelMap.get(selected);
                // Drills into directories; in cache mode any model with children is also entered,
                // even if its File is not a directory.
                if (model.getFile().isDirectory() || (FileSystemStructure.InCacheMode && model.getChildren().size() > 0)) {
                    entries.clear();
                    ChildrenData = model.getChildren();
                    CurrentFolder = model;
                    entries.addAll(GetPieEntries(ChildrenData));
                    // Drops both the touch listener's remembered highlight and the chart's current
                    // one, so no slice of the new list shows as selected from the old tap.
                    ChartView.getOnTouchListener().setLastHighlighted(null);
                    ChartView.highlightValues(null);
                    ChartView.setCenterText(CurrentFolder.getHRSize());
                    ChartView.notifyDataSetChanged();
                    ChartView.invalidate();
                    FileInfoView.setText(CurrentFolder.getPath());
                    return;
                }
                // A leaf: %S upper-cases the name in the default locale, so photo.jpg of 2.1 MB
                // shows as PHOTO.JPG 2.1 MB.
                FileInfoView.setText(String.format(Locale.getDefault(), "%S %s", model.getName(), model.getHRSize()));
            }

            @Override
            public void onNothingSelected() {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A root has no step back, so the button does nothing there.
                if (!CurrentFolder.isRoot()) {
                    CurrentFolder = CurrentFolder.getParent();
                    ChildrenData = CurrentFolder.getChildren();
                    entries.clear();
                    entries.addAll(GetPieEntries(ChildrenData));
                    ChartView.notifyDataSetChanged();
                    ChartView.invalidate();
                    ChartView.setCenterText(CurrentFolder.getHRSize());
                    FileInfoView.setText(CurrentFolder.getPath());
                }
            }
        });
        return this.view;
    }

    /**
     * Rebuilds entryModelMap from scratch, so the entry-to-model mapping only ever covers the list
     * passed in. Children whose share is 1% or less get no slice and cannot be tapped.
     */
    private ArrayList<PieEntry> GetPieEntries(ArrayList<DataModel> data) {
        this.entryModelMap.clear();
        ArrayList<PieEntry> pieEntryArrayList = new ArrayList<>();
        for (DataModel dataModel : data) {
            String name = dataModel.getName();
            String HRSize = dataModel.getHRSize();
            String percentage = dataModel.getPercentage();
            // The percentage text ends with '%'; slices of 1% or less are left out
            int per = Integer.parseInt(percentage.substring(0, percentage.indexOf('%')));
            // For example "37%" gives 37 and a slice, while "1%" gives none; the slice value is
            // the whole-number percentage, not the byte size.
            if (per > 1) {
                PieEntry entry = new PieEntry(per, name + "\n" + HRSize);
                pieEntryArrayList.add(entry);
                this.entryModelMap.put(entry, dataModel);
            }
        }
        return pieEntryArrayList;
    }

    /**
     * Empties the chart and the path text before a root swap; with no view yet it only marks the
     * transition, so onCreateView will not draw the old folder.
     */
    public void clear() {
        if (this.view == null) {
            this.InTransition = true;
            return;
        }
        this.entries.clear();
        PieChart ChartView = this.view.findViewById(R.id.chart);
        TextView FileInfoView = this.view.findViewById(R.id.file_info);
        ChartView.setCenterText("");
        ChartView.notifyDataSetChanged();
        ChartView.invalidate();
        FileInfoView.setText("");
    }

    /**
     * Before the view exists this only stores Root, also as the path that onCreate looks up, for
     * onCreateView to show.
     */
    public void initialize(DataModel Root) {
        // Also ends any transition that clear started, so the next onCreateView draws this root.
        this.CurrentFolder = Root;
        this.InTransition = false;
        if (this.view == null) {
            // Relies on getArguments being non-null, as it is for fragments made by newInstance.
            getArguments().putString(ARG_PARAM1, Root.getPath());
            return;
        }
        // Fills the list the chart is bound to and rebuilds the slice map for Root's children.
        this.entries.addAll(GetPieEntries(Root.getChildren()));
        PieChart ChartView = this.view.findViewById(R.id.chart);
        TextView FileInfoView = this.view.findViewById(R.id.file_info);
        ChartView.setCenterText(this.CurrentFolder.getHRSize());
        ChartView.notifyDataSetChanged();
        ChartView.invalidate();
        FileInfoView.setText(this.CurrentFolder.getPath());
    }
}
