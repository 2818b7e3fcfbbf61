/*
 * Mutable record of one medicine intake with three scheduled doses and a special dose. A nonzero
 * special dose marks the taking as non-regular, which decides both the dose total and the printed
 * form.
 */
package com.elnevel.data;

public class TakingData {
	public int id;
	public int medicineId;
	public String name;
	public double doseMorning;
	public double doseNoon;
	public double doseEvening;
	public double doseSpecial;
	public boolean regular;
	public String unit;

	public TakingData(int id, int medicineId, String name, double doseMorning,
			double doseNoon, double doseEvening, double doseSpecial, String unit) {
		this.id = id;
		this.medicineId = medicineId;
		this.name = name;
		this.doseMorning = doseMorning;
		this.doseNoon = doseNoon;
		this.doseEvening = doseEvening;
		this.doseSpecial = doseSpecial;

		// regular is computed once here from doseSpecial, so later changes to doseSpecial update
		// isRegular() but not this field.
		this.regular = this.isRegular();
		this.unit = unit;
	}

	/**
	 * Regular takings return the sum of the three doses, e.g. 1 + 0.5 + 1 = 2.5; otherwise only
	 * doseSpecial counts.
	 */
	public double getDose(){
		if(this.isRegular()){
			return this.doseMorning + this.doseNoon + this.doseEvening;
		}else{
			return this.doseSpecial;
		}
	}

	public boolean isRegular(){
		return  this.doseSpecial == 0;
	}

	@Override
	public String toString(){
		final StringBuilder sb = new StringBuilder();
		// TODO English locale
		sb.append(String.format("%s, id = %d, name = %s, regular = %s: ",
				TakingData.class.toString(), this.id, this.name, isRegular()));
		if(isRegular()){
			sb.append(String.format("morning = %.2f, ", this.doseMorning));
			sb.append(String.format("noon = %.2f, ", this.doseNoon));
			sb.append(String.format("evening = %.2f ", this.doseEvening));
		}else{
			sb.append(String.format("special = %.2f ", this.doseSpecial));
		}
		return sb.toString();
	}
}
