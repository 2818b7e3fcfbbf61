/*
 * Mutable medication record bundling name, category flag, package size, usage, intake frequency,
 * morning, noon and evening doses with their taken flags, a taken count and three reminder values.
 * The three constructors differ in how many of these values the caller supplies, and fill the rest
 * with fixed defaults. toString lists every field for logging.
 */
package com.elnevel.data;

public class MedicationData {
  public int id;
  public String name;
  public boolean category;
  public int packageSize;
  public int frequencyOfIntake;
  public int usage;
  public int dosageMorning;
  public int dosageNoon;
  public int dosageEvening;
  public boolean dosageMorningTaken;
  public boolean dosageNoonTaken;
  public boolean dosageEveningTaken;
  public int dosageTaken;
  public int firstReminder;
  public int secondReminder;
  public int thirdReminder;


  /**
   * Full form that sets every field, with frequencyOfIntake placed before usage in the argument
   * order.
   */
  public MedicationData(int N_id, String N_name, boolean N_category,
      int N_packageSize, int N_frequencyOfIntake, int N_usage,
      int N_dosageMorning, int N_dosageNoon, int N_dosageEvening,
      boolean N_dosageMorningTaken, boolean N_dosageNoonTaken,
      boolean N_dosageEveningTaken, int N_dosageTaken, int N_firstReminder,
      int N_secondReminder, int N_thirdReminder) {

    id = N_id;
    name = N_name;
    category = N_category;
    packageSize = N_packageSize;
    frequencyOfIntake = N_frequencyOfIntake;
    usage = N_usage;
    dosageMorning = N_dosageMorning;
    dosageNoon = N_dosageNoon;
    dosageEvening = N_dosageEvening;
    dosageMorningTaken = N_dosageMorningTaken;
    dosageNoonTaken = N_dosageNoonTaken;
    dosageEveningTaken = N_dosageEveningTaken;
    dosageTaken = N_dosageTaken;
    firstReminder = N_firstReminder;
    secondReminder = N_secondReminder;
    thirdReminder = N_thirdReminder;
  }


  /**
   * Short form: intake frequency and all three reminders become 0, and the dose pattern is fixed
   * to 1 in the morning and 0 at noon and evening, whatever the passed taken flags say.
   */
  public MedicationData(int id, String name, boolean category, int packageSize, int usage, boolean dosageMorningTaken, boolean dosageNoonTaken, boolean dosageEveningTaken, int dosageTaken) {
    this.id = id;
    this.name = name;
    this.category= category;
    this.packageSize = packageSize;
    this.frequencyOfIntake = 0;
    this.usage = usage;
    this.dosageMorning = 1;
    this.dosageNoon = 0;
    this.dosageEvening = 0;
    this.dosageMorningTaken = dosageMorningTaken;
    this.dosageNoonTaken = dosageNoonTaken;
    this.dosageEveningTaken = dosageEveningTaken;
    this.dosageTaken = dosageTaken;
    this.firstReminder = 0;
    this.secondReminder = 0;
    this.thirdReminder = 0;
  }

  /**
   * Here usage comes before frequencyOfIntake, the reverse of the full constructor; both are ints,
   * so swapped arguments compile silently. Reminders default to 0.
   */
  public MedicationData(int id, String name, boolean category, int packageSize, int usage, int frequencyOfIntake, int dosageMorning, int dosageNoon, int dosageEvening, boolean dosageMorningTaken, boolean dosageNoonTaken, boolean dosageEveningTaken, int dosageTaken) {
    this.id = id;
    this.name = name;
    this.category= category;
    this.packageSize = packageSize;
    this.frequencyOfIntake = frequencyOfIntake;
    this.usage = usage;
    this.dosageMorning = dosageMorning;
    this.dosageNoon = dosageNoon;
    this.dosageEvening = dosageEvening;
    this.dosageMorningTaken = dosageMorningTaken;
    this.dosageNoonTaken = dosageNoonTaken;
    this.dosageEveningTaken = dosageEveningTaken;
    this.dosageTaken = dosageTaken;
    this.firstReminder = 0;
    this.secondReminder = 0;
    this.thirdReminder = 0;
  }


  @Override
  public String toString() {
    // Prints every field, including all three reminders, so the output also shows the defaults the
    // shorter constructors filled in.
    return "MedicationData [id=" + id + ", name=" + name + ", category="
        + category + ", packageSize=" + packageSize
        + ", frequencyOfIntake=" + frequencyOfIntake + ", usage="
        + usage + ", dosageMorning=" + dosageMorning + ", dosageNoon="
        + dosageNoon + ", dosageEvening=" + dosageEvening
        + ", dosageMorningTaken=" + dosageMorningTaken
        + ", dosageNoonTaken=" + dosageNoonTaken
        + ", dosageEveningTaken=" + dosageEveningTaken
        + ", dosageTaken=" + dosageTaken + ", firstReminder="
        + firstReminder + ", secondReminder=" + secondReminder
        + ", thirdReminder=" + thirdReminder + "]";
  }
}
