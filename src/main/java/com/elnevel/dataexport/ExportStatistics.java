/*
 * Summarises the exported entries once, at construction. It finds the best, worst and average
 * peak-flow readings with their dates, and per-level counts of symptoms, exercise and cigarettes.
 * The constructor seeds a zero counter for every enum constant, then collectData() fills
 * everything in a single pass, and the getters only read the results.
 */
package com.elnevel.dataexport;

import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.EntryData.Cigarettes;
import com.elnevel.data.EntryData.Exercise;
import com.elnevel.data.EntryData.Symptoms;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExportStatistics {
    private static final String TAG = ExportStatistics.class.getName();
    
    protected List<EntryData> mEntries;
    protected List<CheckData> mChecks;
    protected int mBestReading = 0;
    protected int mWorstReading = 0;
    protected Date mBestReadingDate;
    protected Date mWorstReadingDate;
    protected double mAverageReading = 0;
    protected DecimalFormat mDecimalFormatOne;
    /**
     * Each enum constant maps to a mutable Counter, so a count is raised in place without putting
     * the entry again.
     */
    Map<Symptoms,Counter> mSymptoms;
    Map<Exercise,Counter> mExercise;
    Map<Cigarettes,Counter> mCigarettes;
    
    ExportStatistics(List<EntryData> entries, List<CheckData> checks) {
        mEntries = entries;
        mChecks = checks;
        mDecimalFormatOne = new DecimalFormat("#.#");
        mSymptoms = new TreeMap<Symptoms,Counter>();
        mExercise = new TreeMap<Exercise,Counter>();
        mCigarettes = new TreeMap<Cigarettes,Counter>();
        
        // Seeding every constant lets collectData() call inc(), and the getters read a value, for
        // any declared level without a null check.
        for (final Symptoms type : Symptoms.values()) {
            mSymptoms.put(type, new Counter(0));
        }
        for (final Exercise type : Exercise.values()) {
            mExercise.put(type, new Counter(0));
        }
        for (final Cigarettes type : Cigarettes.values()) {
            mCigarettes.put(type, new Counter(0));
        }
        
        collectData();
    }
    
    public int getAmountOfEntries() {
        return mEntries.size();
    }
    
    public int getAmountOfChecks() {
        return mChecks.size();
    }
    
    /**
     * With no entries this returns 0 instead of the stored value.
     */
    public double getAverageReading() {
        return statisticsValid() ? mAverageReading : 0;
    }
    
    public int getBestReading() {
        return mBestReading;
    }
    
    public int getWorstReading() {
        return mWorstReading;
    }
    
    public Date getBestReadingDate() {
        return mBestReadingDate;
    }
    
    public Date getWorstReadingDate() {
        return mWorstReadingDate;
    }
    
    public int getSymptoms(Symptoms key) {
        return mSymptoms.get(key).value;
    }
    
    public int getExercise(Exercise key) {
        return mExercise.get(key).value;
    }
    
    public int getCigarettes(Cigarettes key) {
        return mCigarettes.get(key).value;
    }
    
    /**
     * Strict comparisons against the MIN_VALUE and MAX_VALUE sentinels let the first entry set
     * both extremes, and on a tie the earlier entry keeps its date. For example, readings 300,
     * 450, 450 and 200 give best 450 (dated by the first 450), worst 200 and average 1400/4 = 350.
     * With no entries the loop body never runs, so the fields stay 0 and the dates stay null.
     */
    protected void collectData() {
        double reading_sum = 0;
        int best_reading = Integer.MIN_VALUE;
        Date best_reading_date = new Date();
        int worst_reading = Integer.MAX_VALUE;
        Date worst_reading_date = new Date();
        
        for (EntryData entry : mEntries) {
            reading_sum += entry.peakFlow;
            if (best_reading < entry.peakFlow) {
                best_reading = entry.peakFlow;
                best_reading_date = entry.time;
            }
            if (worst_reading > entry.peakFlow) {
                worst_reading = entry.peakFlow;
                worst_reading_date = entry.time;
            }
            mSymptoms.get(entry.symptoms).inc();
            mExercise.get(entry.exercises).inc();
            mCigarettes.get(entry.cigarettes).inc();
            // Copied on every pass, so after the loop the fields hold the values over all entries.
            mBestReading = best_reading;
            mBestReadingDate = best_reading_date;
            mWorstReading = worst_reading;
            mWorstReadingDate = worst_reading_date;
            if (getAmountOfEntries() > 0)
                mAverageReading = reading_sum / mEntries.size();
            else
                mAverageReading = 0;
        }
    }
    
    public boolean statisticsValid() {
        return (mEntries.size() > 0);
    }
    
    /**
     * A mutable int holder used as a map value.
     */
    class Counter {
        int value = 0;
        
        Counter(int val) {
            value = val;
        }
        
        public void inc() {
            value++;
        }
    }
}
