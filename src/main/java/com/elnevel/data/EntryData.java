/*
 * Immutable diary entry holding a timestamp, a peak-flow value, three graded ratings and two
 * TakingData lists, one for normal and one for special intakes. Static helpers map a numeric index
 * onto each rating enum. The string getters turn a rating into display text through Android string
 * resources. The lookup methods scan one of the two lists for a medicine id, and toString joins
 * the fields with takingsToString for a debug dump.
 */
package com.elnevel.data;

import android.content.Context;

import com.elnevel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EntryData {
	public enum Symptoms { NONE, MODERATE, SEVERE }
	public enum Exercise { NONE, MODERATE, INTENSIVE }
	public enum Cigarettes { NONE, TEN, TWENTY, MORE }

	public final int id;
	public final Date time;
	public final int peakFlow;
	public final Symptoms symptoms;
	public final Exercise exercises;
	public final Cigarettes cigarettes;
	public final String memo;
	/**
	 * Both lists are assigned directly in the constructor, not copied, and the lookups and
	 * takingsToString iterate them without a null check.
	 */
	public final List<TakingData> normalTakings;
	public final List<TakingData> specialTakings;

	public EntryData(int id, Date date, int peakFlow, Symptoms symptoms,
	                 Exercise exercise, Cigarettes cigarettes, String memo, List<TakingData> normalTakings,
	                 List<TakingData> specialTakings) {
		super();
		this.id = id;
		this.time = date;
		this.peakFlow = peakFlow;
		this.symptoms = symptoms;
		this.exercises = exercise;
		this.cigarettes = cigarettes;
		this.memo = memo;
		this.normalTakings = normalTakings;
		this.specialTakings = specialTakings;
	}

	@Override
	public String toString(){
		// A new formatter is built on every call, and only the date part of time is printed, so
		// the time of day is dropped.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return String.format("%s: id=%s, time=%s, flow=%s, symp=%s, exerc=%s, cig=%s, memo=%s, takings = %s",
				EntryData.class.getSimpleName(), id, sdf.format(time),
				peakFlow, symptoms, exercises, cigarettes, memo,
				takingsToString());
	}

	public String takingsToString(){
		final StringBuilder sb = new StringBuilder();

		// Special takings are listed before normal ones, each on its own line prefixed by (s) or
		// (n); with both lists empty the result is an empty string.
		for(final TakingData td : specialTakings){
			sb.append("\n (s) " + td.toString());
		}

		for(final TakingData td : normalTakings){
			sb.append("\n (n) " + td.toString());
		}

		return sb.toString();
	}

	public TakingData getRegularTakingByMedicineId(int medicineId) {
		return findTakingByMedicineId(medicineId, normalTakings);
	}

	public TakingData getSpecialTakingByMedicineId(int medicineId) {
		return findTakingByMedicineId(medicineId, specialTakings);
	}

	/**
	 * Indices 0 and 1 both map to NONE, and anything above 3 or below 0 falls to SEVERE; for
	 * example 2 gives MODERATE and 7 gives SEVERE.
	 */
	public static Symptoms symptoms(final int index) {
		switch (index) {
			case 0:
				return Symptoms.NONE;
			case 1:
				return Symptoms.NONE;
			case 2:
				return Symptoms.MODERATE;
			case 3:
				return Symptoms.SEVERE;
			default:
				return Symptoms.SEVERE;
		}
	}

	/**
	 * Same shape as symptoms: 0 and 1 give NONE, 2 gives MODERATE, and 3 or any other value gives
	 * INTENSIVE.
	 */
	public static Exercise exercises(final int index) {
		switch (index) {
			case 0:
				return Exercise.NONE;
			case 1:
				return Exercise.NONE;
			case 2:
				return Exercise.MODERATE;
			case 3:
				return Exercise.INTENSIVE;
			default:
				return Exercise.INTENSIVE;
		}
	}

	/**
	 * 0 and 1 give NONE, 2 gives TEN, 3 gives TWENTY, and 4 or any other value, negatives
	 * included, gives MORE.
	 */
	public static Cigarettes cigarettes(final int index) {
		switch (index) {
			case 0:
				return Cigarettes.NONE;
			case 1:
				return Cigarettes.NONE;
			case 2:
				return Cigarettes.TEN;
			case 3:
				return Cigarettes.TWENTY;
			case 4:
				return Cigarettes.MORE;
			default:
				return Cigarettes.MORE;
		}
	}

	/**
	 * Linear scan that returns the first taking whose medicineId matches, so with duplicate ids
	 * later entries are never returned; returns null when nothing matches or the list is empty.
	 */
	private TakingData findTakingByMedicineId(int medicineId, List<TakingData> takings) {
		for(final TakingData td : takings) {
			if(td.medicineId == medicineId) {
				return td;
			}
		}
		return null; // TODO can return null :/
	}

    /**
     * Resolves the rating through the Context's string resources; a null symptoms field makes the
     * enum switch throw NullPointerException before any case runs.
     */
    public String getSymptomsString(Context context) {
        String symptomsString;
        switch(symptoms) {
            case MODERATE:
                symptomsString = context.getString(R.string.moderate);
                break;
            case NONE:
                symptomsString = context.getString(R.string.none);
                break;
            case SEVERE:
                symptomsString = context.getString(R.string.severe);
                break;
            default:
                throw new RuntimeException("Unknown symptom: " + symptoms.toString());
        }
        return symptomsString;
    }

	public String getExerciseString(Context context) {
		String exerciseString;
		switch (exercises) {
			case NONE:
				exerciseString = context.getString(R.string.none);
				break;
			case MODERATE:
				exerciseString = context.getString(R.string.moderate);
				break;
			case INTENSIVE:
				exerciseString = context.getString(R.string.intensive);
				break;
			default:
				throw new RuntimeException("Unknown exercises: " + exercises.toString());
		}
		return exerciseString;
	}

	/**
	 * Only NONE is localized; the other levels return fixed range labels, e.g. TEN yields "1-10"
	 * and MORE yields ">20".
	 */
	public String getCigarettesString(Context context) {
		String cigarettesString;
		switch (cigarettes) {
			case NONE:
                cigarettesString = context.getString(R.string.none);
                break;
            case TEN:
                cigarettesString = "1-10";
                break;
			case TWENTY:
				cigarettesString = "11-20";
				break;
			case MORE:
				cigarettesString = ">20";
				break;
			default:
				throw new RuntimeException("Unknown cigarettes: " + cigarettes.toString());
		}
		return cigarettesString;
	}
}
