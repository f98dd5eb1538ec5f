/*
 * Builds one train arrival from a JSON object and turns it into text columns or a row view. The
 * constructor copies nine string fields and puts dashes in place of a "null" car count and of
 * lineless trains. getDisplayFields and toString give the text columns. createView splits the
 * location code into a letter and a number and passes them, with the group, to inflateLayout,
 * which picks a wayfinder layout for that station and direction. The Rush Plus preference and
 * isPeakTime decide which layout variant appears and how opaque its Rush Plus dot and text are.
 */
package com.milalia.metronow;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A train prediction for a station.
 */

public class TrainPrediction {
    // The names of the JSON fields we care about.
    final String carKey = "Car";
    final String destinationKey = "Destination";
    final String destinationCodeKey = "DestinationCode";
    final String destinationNameKey = "DestinationName";
    final String groupKey = "Group";
    final String lineKey = "Line";
    final String locationCodeKey = "LocationCode";
    final String locationNameKey = "LocationName";
    final String minKey = "Min";

    // Alpha levels for the Rush Plus dots.
    final Float dimAlpha = 0.5f;
    final Float fullAlpha = 1.0f;

    // Peak hour ranges, Eastern time.
    final int morningStartHour = 4;
    /**
     * Both end hours are exclusive in isPeakTime. The morning window is therefore 4:00 to 9:59 and
     * the evening window 15:00 to 18:59.
     */
    final int morningEndHour = 10;
    final int eveningStartHour = 15;
    final int eveningEndHour = 19;

    // The JSON fields we care about.
    String car;
    String destination;
    String destinationCode;
    String destinationName;
    String group;
    String line;
    String locationCode;
    String locationName;
    /**
     * Kept as the raw text from the response. It is never parsed, and getDisplayFields and
     * toString show it unchanged.
     */
    String minutes;

    /**
     * Every one of the nine keys must be present, or getString throws JSONException and no
     * prediction is built.
     */
    public TrainPrediction(JSONObject obj) throws JSONException {
        this.car = obj.getString(carKey);
        this.destination = obj.getString(destinationKey);
        this.destinationCode = obj.getString(destinationCodeKey);
        this.destinationName = obj.getString(destinationNameKey);
        this.group = obj.getString(groupKey);
        this.line = obj.getString(lineKey);
        this.locationCode = obj.getString(locationCodeKey);
        this.locationName = obj.getString(locationNameKey);
        this.minutes = obj.getString(minKey);

        if (this.car.equals("null")) {
            this.car = "-";
        }

        // Trains without a line get placeholder values.
        if (this.line.equals("No")) {
            // Both fields are overwritten whatever car held before, so a train whose line is "No"
            // shows car "-" and line "--".
            this.car = "-";
            this.line = "--";
        }
    }

    /**
     * Maps the group text "1" or "2" to its number. Any other text, including an empty string,
     * gives 0 instead of throwing.
     */
    public int getGroupNumber() {
        if (group.equals("1")) {
            return 1;
        } else if (group.equals("2")) {
            return 2;
        }
        return 0;
    }

    /**
     * Splits the location code into its first character and the rest parsed as an int, so "C05"
     * gives letter "C" and index 5. Unlike getGroupNumber, the group goes through parseInt. A code
     * shorter than two characters, a non-numeric tail or a non-numeric group therefore throws here
     * instead of giving null.
     */
    public RelativeLayout createView(Context context) {
        return inflateLayout(
                locationCode.substring(0, 1),
                Integer.parseInt(locationCode.substring(1)),
                Integer.parseInt(group),
                context);
    }

    /**
     * Returns a new RelativeLayout holding the wayfinder layout chosen by station letter, index
     * and group. It returns null when the group is neither 1 nor 2, or when the letter and index
     * match no case. The line parameter shadows the field of the same name and holds the station
     * letter, not the train's line code. A, C and D are matched with equals and the other letters
     * with endsWith, which gives the same result for the single character that createView passes.
     */
    public RelativeLayout inflateLayout(String line, int index, int group, Context context) {
        RelativeLayout ret = new RelativeLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Determine if we should show Rush Plus dots.
        final String DOTS_ON = "1";
        final String DOTS_OFF = "-2";
        final String DOTS_AUTO = "-1";
        int showRushPlusDots = 0;  // 0 = Fade, 1 = Full, -1 = None.
        String rushPlusPreference = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_rush_plus", "");
        // Tracing the modes: preference "-2" gives -1. Preference "1", or any other preference
        // during peak time, gives 1. "-1" outside peak time gives -1. Any other value outside peak
        // time, including the empty default, stays 0. isPeakTime is consulted only when the
        // preference is neither "-2" nor "1".
        if (rushPlusPreference.equals(DOTS_OFF)) {
            showRushPlusDots = -1;
        } else if (rushPlusPreference.equals(DOTS_ON) || isPeakTime()) {
            showRushPlusDots = 1;
        } else if (rushPlusPreference.equals(DOTS_AUTO)) {
            showRushPlusDots = -1;
        }

        // Return null for non-sensical groups.
        if (group != 1 && group != 2) {
            return null;
        } else if (line.equals("A")) {
            if (index > 0 && index < 15) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_glenmont, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_shady_grove, ret);
                }
            } else if (index == 15) {
                inflater.inflate(R.layout.wayfinder_glenmont, ret);
            } else {
                return null;
            }
        } else if (line.endsWith("B")) {
            if (index > 0 && index < 11) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_glenmont, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_shady_grove, ret);
                }
            } else if (index == 11) {
                inflater.inflate(R.layout.wayfinder_shady_grove, ret);
            } else if (index == 35) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_glenmont, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_shady_grove, ret);
                }
            } else {
                return null;
            }
        } else if (line.equals("C")) {
            if (index > 0 && index < 6) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_newcarr_largo_sb, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_vienna_franco_wiehle, ret);
                }
            } else if (index == 6) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_largo_blue, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_franconia_springfield, ret);
                }
            } else if (index > 6 && index < 14) {
                if (group == 1) {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_fort_totten_largo, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_fort_totten_largo_rush_greenbelt, ret);
                    }
                } else {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_huntington_franspring, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_huntington_franspring_rush, ret);
                    }
                }
            } else if (index == 14) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_fort_totten, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_huntington, ret);
                }
            } else if (index == 15) {
                inflater.inflate(R.layout.wayfinder_fort_totten, ret);
            } else {
                return null;
            }
        } else if (line.equals("D")) {
            if (index > 0 && index < 9) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_newcarr_largo_sb, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_vienna_franco_wiehle, ret);
                }
            } else if (index > 8 && index < 13) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_new_carrollton, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_vienna, ret);
                }
            } else if (index == 13) {
                inflater.inflate(R.layout.wayfinder_vienna, ret);
            } else {
                return null;
            }
        } else if (line.endsWith("E")) {
            // For E, the Rush Plus mode matters at every index, including index 10, where both
            // groups share one layout.
            if (index > 0 && index < 6) {
                if (group == 1) {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_fort_totten_greenbelt, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_fort_totten_greenbelt_rush, ret);
                    }
                } else {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_huntington_branch, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_huntington_branch_franconia_rush, ret);
                    }
                }
            } else if (index > 5 && index < 10) {
                if (group == 1) {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_greenbelt, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_greenbelt_rush, ret);
                    }
                } else {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_branch_ave, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_branch_ave_franconia_rush_only, ret);
                    }
                }
            } else if (index == 10) {
                if (showRushPlusDots == -1) {
                    inflater.inflate(R.layout.wayfinder_branch_ave, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_branch_ave_franconia_rush_only, ret);
                }
            } else {
                return null;
            }
        } else if (line.endsWith("F")) {
            if (index > 0 && index < 4) {
                if (group == 1) {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_fort_totten_greenbelt, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_fort_totten_greenbelt_rush, ret);
                    }
                } else {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_huntington_branch, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_huntington_branch_franconia_rush, ret);
                    }
                }
            } else if (index > 3 && index < 11) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_greenbelt, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_branch_ave, ret);
                }
            } else if (index == 11) {
                inflater.inflate(R.layout.wayfinder_greenbelt, ret);
            } else {
                return null;
            }
        } else if (line.endsWith("G")) {
            if (index > 0 && index < 5) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_largo_silver_blue, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_franconia_wiehle, ret);
                }
            } else if (index == 5) {
                inflater.inflate(R.layout.wayfinder_franconia_wiehle, ret);
            } else {
                return null;
            }
        } else if (line.endsWith("J")) {
            // J matches only indexes 2 and 3; index 3 uses one layout for both groups, and every
            // other index returns null.
            if (index == 2) {
                if (group == 1) {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_largo_blue, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_largo_greenbelt_rush_only, ret);
                    }
                } else {
                    if (showRushPlusDots == -1) {
                        inflater.inflate(R.layout.wayfinder_franconia_springfield, ret);
                    } else {
                        inflater.inflate(R.layout.wayfinder_franconia_springfield_rush, ret);
                    }
                }
            } else if (index == 3) {
                if (showRushPlusDots == -1) {
                    inflater.inflate(R.layout.wayfinder_largo_blue, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_largo_greenbelt_rush_only, ret);
                }
            } else {
                return null;
            }
        } else if (line.endsWith("K")) {
            if (index > 0 && index < 6) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_newcarr_largo_s, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_vienna_wiehle, ret);
                }
            } else if (index == 6 || index == 7) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_new_carrollton, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_vienna, ret);
                }
            } else if (index == 8) {
                inflater.inflate(R.layout.wayfinder_new_carrollton, ret);
            } else {
                return null;
            }
        } else if (line.endsWith("N")) {
            if (index > 0 && index < 5) {
                if (group == 1) {
                    inflater.inflate(R.layout.wayfinder_largo_silver, ret);
                } else {
                    inflater.inflate(R.layout.wayfinder_wiehle_reston, ret);
                }
            } else if (index == 6) {
                inflater.inflate(R.layout.wayfinder_largo_silver, ret);
            } else {
                return null;
            }
        } else {
            return null;
        }

        // Make the Rush Plus dots translucent if it's not rush hour yet.
        if (showRushPlusDots == 0) {
            setDotsFaded(ret);
        } else if (showRushPlusDots == 1) {
            setDotsOpaque(ret);
        }

        return ret;
    }

    /**
     * Sets the Rush Plus dot and its text to full alpha. View.setAlpha(float) exists only from
     * Honeycomb on, so older versions are left unchanged. A layout without either id is skipped
     * for that view.
     */
    public void setDotsOpaque(RelativeLayout ret)  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ImageView dot = (ImageView) ret.findViewById(R.id.rush_plus_dot);
            TextView text = (TextView) ret.findViewById(R.id.rush_plus_text);
            if (dot != null) {
                dot.setAlpha(fullAlpha);
            }
            if (text != null) {
                text.setAlpha(fullAlpha);
            }
        }
    }

    /**
     * Same lookups and version check as setDotsOpaque, but using dimAlpha (0.5). This applies in
     * mode 0, outside peak time.
     */
    public void setDotsFaded(RelativeLayout ret) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ImageView dot = (ImageView) ret.findViewById(R.id.rush_plus_dot);
            TextView text = (TextView) ret.findViewById(R.id.rush_plus_text);
            if (dot != null) {
                dot.setAlpha(dimAlpha);
            }
            if (text != null) {
                text.setAlpha(dimAlpha);
            }
        }
    }

    /**
     * The columns are car, line, destination name and minutes, holding the values left after the
     * constructor's dash substitutions.
     */
    public String[] getDisplayFields() {
        return new String[] {
                car,
                line,
                destinationName,
                minutes,
        };
    }

    /**
     * Reads the current day and hour in the US/Eastern zone, whatever zone the device uses. For
     * example, Tuesday at 9:30 is peak, 10:00 is not, and 18:59 is peak; every hour on Saturday or
     * Sunday is off-peak.
     */
    public boolean isPeakTime() {
        boolean isPeakHour = false;
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        int day = time.get(Calendar.DAY_OF_WEEK);
        // Only weekdays have peak hours; Saturday and Sunday are off-peak.
        if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
            int hour = time.get(Calendar.HOUR_OF_DAY);
            if ((morningStartHour <= hour && hour < morningEndHour) || (eveningStartHour <= hour && hour < eveningEndHour)) {
                isPeakHour = true;
            }
        }
        // Yellow line trains bound for J03 or E10 always count as peak.
        if (line.equals("YL") && (destinationCode.equals("J03") || destinationCode.equals("E10"))) {
            // This check ignores the day and hour, so such trains get full Rush Plus alpha even on
            // weekends unless the preference is "-2".
            isPeakHour = true;
        }
        return isPeakHour;
    }

    @Override
    public String toString() {
        return  car +
                "\t"+
                line +
                "\t\t" +
                destinationName +
                "\t\t\t\t\t" +
                minutes;
    }
}
