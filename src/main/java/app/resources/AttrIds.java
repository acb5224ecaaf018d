/*
 * Holds a fixed catalogue of int ID arrays and declares no methods, so everything these IDs drive
 * happens in the code that reads the fields. Every field is a public static final array built once
 * when the class initializes and then shared by all readers. Each non-empty array lists its IDs in
 * ascending order. Values fall in two bands, one from 16842752 to 16844359 and one from 2130968619
 * to 2130969940, and the lower band comes first wherever an array holds both. Many arrays are
 * empty, and several IDs recur across arrays.
 */
package app.resources;

/**
 * IDs of different attributes, grouped by owner.
 */
public abstract class AttrIds {
  /**
   * final fixes only the array reference, not its elements, and every reader shares the same
   * instance, so treat the contents as read-only. attrSet0's six IDs reappear, in the same order,
   * as the last six entries of attrSet76.
   */
  public static final int[] attrSet0 = {
    2130969237, 2130969241, 2130969453,
    2130969458, 2130969463, 2130969468
  };
  /**
   * An empty set has length 0, so a loop over it runs zero times and any index, even 0, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrSet1 = {
  };
  /**
   * Its single ID 16842931 is also the first entry of attrSet45 and of attrSet78.
   */
  public static final int[] attrSet2 = {
    16842931
  };
  /**
   * Its single ID 16843071 also appears among the lower-band entries of attrSet41.
   */
  public static final int[] attrSet3 = {
    16843071
  };
  public static final int[] attrSet4 = {
  };
  public static final int[] attrSet5 = {
    2130968646, 2130968653, 2130968849, 2130969203, 2130969709, 2130969851
  };
  public static final int[] attrSet6 = {
    2130969105, 2130969244
  };
  public static final int[] attrSet7 = {
  };
  /**
   * Same contents as attrSet140, but the two initializers create two distinct arrays, so attrSet8
   * == attrSet140 is false and writing into one leaves the other unchanged.
   */
  public static final int[] attrSet8 = {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  /**
   * 16843161 appears here and in attrSet10 and attrSet141. 16842960 also appears in attrSet61,
   * attrSet101, attrSet139 and attrSet160.
   */
  public static final int[] attrSet9 = {
    16842960, 16843161
  };
  public static final int[] attrSet10 = {
    16843161, 16843849, 16843850, 16843851
  };
  public static final int[] attrSet11 = {
  };
  public static final int[] attrSet12 = {
    2130969686, 2130969687, 2130969691, 2130969692
  };
  public static final int[] attrSet13 = {
    2130969358, 2130969359, 2130969360
  };
  public static final int[] attrSet14 = {
  };
  /**
   * Mixes both bands: one lower-band ID is followed by three upper-band IDs, as the ascending
   * order requires.
   */
  public static final int[] attrSet15 = {
    16843033, 2130969675,
    2130969834, 2130969835
  };
  public static final int[] attrSet16 = {
    16843074, 2130969827, 2130969828, 2130969829
  };
  public static final int[] attrSet17 = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  public static final int[] attrSet18 = {
  };
  public static final int[] attrSet19 = {
  };
  public static final int[] attrSet20 = {
    2130969466, 2130969586, 2130969665
  };
  public static final int[] attrSet21 = {
  };
  public static final int[] attrSet22 = {
  };
  public static final int[] attrSet23 = {
  };
  /**
   * The last two entries, 2130969632 and 2130969640, form the whole of attrSet95.
   */
  public static final int[] attrSet24 = {
    16843072, 2130968936, 2130969255, 2130969632, 2130969640
  };
  public static final int[] attrSet25 = {
  };
  public static final int[] attrSet26 = {
    2130968619
  };
  public static final int[] attrSet27 = {
    2130969596, 2130969643
  };
  public static final int[] attrSet28 = {
  };
  public static final int[] attrSet29 = {
    2130968748
  };
  public static final int[] attrSet30 = {
    16843016, 2130968799, 2130968800, 2130968801
  };
  public static final int[] attrSet31 = {
  };
  public static final int[] attrSet32 = {
    2130968804, 2130968825, 2130968826, 2130968827, 2130969627, 2130969662, 2130969663
  };
  public static final int[] attrSet33 = {
    2130969238, 2130969240, 2130969242
  };
  public static final int[] attrSet34 = {
    2130968838, 2130968841
  };
  /**
   * Contains 2130969430, which is the only ID in attrSet122.
   */
  public static final int[] attrSet35 = {
    2130968839, 2130969430, 2130969631
  };
  public static final int[] attrSet36 = {
  };
  public static final int[] attrSet37 = {
    2130969302, 2130969303
  };
  public static final int[] attrSet38 = {
    16843173, 16843551, 16844359, 2130968620, 2130969284
  };
  public static final int[] attrSet39 = {
    16843015, 2130968716, 2130968727, 2130968728
  };
  public static final int[] attrSet40 = {
  };
  /**
   * At 90 entries this is the longest array here. From 2130969304 to 2130969357 it runs
   * consecutively but skips 2130969346, 2130969355 and 2130969356, and those three appear in
   * attrSet45 instead. 16843840, its last lower-band entry, is also the last entry of attrSet154.
   */
  public static final int[] attrSet41 = {
    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
    16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968676, 2130968677, 2130968678, 2130968798,
    2130968939, 2130968942, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
    2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969172, 2130969173, 2130969174,
    2130969175, 2130969176, 2130969296, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
    2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
    2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
    2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336,
    2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
    2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969357
  };
  public static final int[] attrSet42 = {
    2130968944, 2130969581
  };
  public static final int[] attrSet43 = {
  };
  public static final int[] attrSet44 = {
    2130969283, 2130969694
  };
  /**
   * Besides 16842931, it holds 2130969346, 2130969355 and 2130969356, the values missing from
   * attrSet41's run.
   */
  public static final int[] attrSet45 = {
    16842931, 2130969299, 2130969300, 2130969301, 2130969346, 2130969355, 2130969356
  };
  /**
   * Holds 48 consecutive IDs from 2130968749 to 2130968796, so index i holds 2130968749 + i. For
   * example, index 47 gives 2130968796. Inserting or dropping an ID would break that relation.
   */
  public static final int[] attrSet46 = {
    2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755,
    2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764,
    2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773,
    2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782,
    2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
    2130968792, 2130968793, 2130968794, 2130968795, 2130968796
  };
  /**
   * Holds 32 consecutive IDs from 2130968981 to 2130969012, so index i holds 2130968981 + i. For
   * example, index 31 gives 2130969012.
   */
  public static final int[] attrSet47 = {
    2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987,
    2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
    2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
    2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012
  };
  public static final int[] attrSet48 = {
  };
  public static final int[] attrSet49 = {
    2130969027, 2130969857, 2130969926
  };
  public static final int[] attrSet50 = {
  };
  /**
   * Its single ID 2130969076 is also the second entry of attrSet52.
   */
  public static final int[] attrSet51 = {
    2130969076
  };
  public static final int[] attrSet52 = {
    2130968852, 2130969076, 2130969116, 2130969117, 2130969209, 2130969650, 2130969654
  };
  public static final int[] attrSet53 = {
    2130968679, 2130968680
  };
  public static final int[] attrSet54 = {
    2130969560, 2130969561, 2130969563
  };
  public static final int[] attrSet55 = {
  };
  /**
   * Its single ID 2130968679 is also the first entry of attrSet53.
   */
  public static final int[] attrSet56 = {
    2130968679
  };
  public static final int[] attrSet57 = {
    2130969272, 2130969366
  };
  public static final int[] attrSet58 = {
    2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185
  };
  public static final int[] attrSet59 = {
  };
  public static final int[] attrSet60 = {
    16843017, 16843264, 2130969191
  };
  public static final int[] attrSet61 = {
    16842755, 16842960, 16842961
  };
  /**
   * Equals attrSet61 with the middle entry 16842960 removed. Both arrays are still in ascending
   * order.
   */
  public static final int[] attrSet62 = {
    16842755, 16842961
  };
  public static final int[] attrSet63 = {
  };
  /**
   * 16843173 also opens attrSet38 and is the third entry of attrSet110.
   */
  public static final int[] attrSet64 = {
    16843173, 16844052
  };
  /**
   * Starts a run of eleven consecutive empty arrays, attrSet65 through attrSet75.
   */
  public static final int[] attrSet65 = {
  };
  public static final int[] attrSet66 = {
  };
  public static final int[] attrSet67 = {
  };
  public static final int[] attrSet68 = {
  };
  public static final int[] attrSet69 = {
  };
  public static final int[] attrSet70 = {
  };
  public static final int[] attrSet71 = {
  };
  public static final int[] attrSet72 = {
  };
  public static final int[] attrSet73 = {
  };
  public static final int[] attrSet74 = {
  };
  public static final int[] attrSet75 = {
  };
  /**
   * Shares a long run from 2130969304 to 2130969354 with attrSet41, except that it omits
   * 2130969335. That ID appears in attrSet41 and attrSet121.
   */
  public static final int[] attrSet76 = {
    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
    16843702, 2130968676, 2130968677, 2130968678, 2130968798, 2130968942, 2130969304, 2130969305, 2130969306,
    2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
    2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324,
    2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333,
    2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
    2130969344, 2130969345, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
    2130969354, 2130969453, 2130969458, 2130969463, 2130969468
  };
  public static final int[] attrSet77 = {
  };
  public static final int[] attrSet78 = {
    16842931, 16842996, 16842997, 16843137
  };
  public static final int[] attrSet79 = {
    2130969235, 2130969239, 2130969876
  };
  public static final int[] attrSet80 = {
    16843436, 16843437
  };
  public static final int[] attrSet81 = {
    2130968834, 2130969232, 2130969233
  };
  public static final int[] attrSet82 = {
  };
  /**
   * Its last ID, 2130968655, is also the first entry of attrSet99 and the second of attrSet158.
   */
  public static final int[] attrSet83 = {
    2130968648, 2130968649, 2130968650, 2130968651, 2130968655
  };
  /**
   * Six consecutive IDs from 2130969402 to 2130969407. They begin right after 2130969401, the last
   * entry of attrSet162.
   */
  public static final int[] attrSet84 = {
    2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407
  };
  public static final int[] attrSet85 = {
    16843296, 16843916, 2130969068, 2130969657, 2130969658, 2130969659, 2130969660
  };
  public static final int[] attrSet86 = {
  };
  public static final int[] attrSet87 = {
    16842766, 2130968803, 2130969627, 2130969663
  };
  public static final int[] attrSet88 = {
  };
  public static final int[] attrSet89 = {
  };
  public static final int[] attrSet90 = {
  };
  public static final int[] attrSet91 = {
  };
  public static final int[] attrSet92 = {
    2130969689, 2130969690
  };
  public static final int[] attrSet93 = {
    2130969045, 2130969047, 2130969048, 2130969050, 2130969290
  };
  public static final int[] attrSet94 = {
    2130968727, 2130969900
  };
  public static final int[] attrSet95 = {
    2130969632, 2130969640
  };
  public static final int[] attrSet96 = {
    2130969809, 2130969810, 2130969811, 2130969812, 2130969871, 2130969872, 2130969873
  };
  public static final int[] attrSet97 = {
    16843958, 16844159, 2130969365
  };
  /**
   * Differs from attrSet97 only in its first entry, 16842804 here against 16843958 there. The
   * shared tail is 16844159, 2130969365.
   */
  public static final int[] attrSet98 = {
    16842804, 16844159, 2130969365
  };
  public static final int[] attrSet99 = {
    2130968655, 2130968840, 2130969282
  };
  public static final int[] attrSet100 = {
    2130969385, 2130969387, 2130969516, 2130969706, 2130969838
  };
  public static final int[] attrSet101 = {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };
  public static final int[] attrSet102 = {
  };
  public static final int[] attrSet103 = {
  };
  public static final int[] attrSet104 = {
    2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474
  };
  public static final int[] attrSet105 = {
    2130968626, 2130969055, 2130969506, 2130969508, 2130969552, 2130969881
  };
  public static final int[] attrSet106 = {
    2130969527, 2130969530
  };
  public static final int[] attrSet107 = {
    2130968630, 2130969014, 2130969296, 2130969475, 2130969507, 2130969651
  };
  public static final int[] attrSet108 = {
    2130969032, 2130969297
  };
  public static final int[] attrSet109 = {
    2130969748, 2130969749, 2130969750
  };
  public static final int[] attrSet110 = {
    16843093, 16843097, 16843173, 2130969391, 2130969632
  };
  public static final int[] attrSet111 = {
  };
  public static final int[] attrSet112 = {
  };
  public static final int[] attrSet113 = {
  };
  public static final int[] attrSet114 = {
    2130968837, 2130969747
  };
  public static final int[] attrSet115 = {
  };
  public static final int[] attrSet116 = {
    2130969532
  };
  public static final int[] attrSet117 = {
    2130968726, 2130968969
  };
  public static final int[] attrSet118 = {
    16843126, 16843465, 2130969533
  };
  public static final int[] attrSet119 = {
    2130969685
  };
  public static final int[] attrSet120 = {
    2130969558, 2130969559, 2130969562, 2130969564, 2130969565, 2130969566
  };
  public static final int[] attrSet121 = {
    16842972, 16843551, 2130969335, 2130969507, 2130969908
  };
  public static final int[] attrSet122 = {
    2130969430
  };
  public static final int[] attrSet123 = {
  };
  public static final int[] attrSet124 = {
    2130969465, 2130969902
  };
  public static final int[] attrSet125 = {
    2130969535, 2130969542
  };
  public static final int[] attrSet126 = {
  };
  public static final int[] attrSet127 = {
    2130969245
  };
  public static final int[] attrSet128 = {
    2130968686
  };
  public static final int[] attrSet129 = {
  };
  public static final int[] attrSet130 = {
  };
  /**
   * Covers 2130968964 to 2130968974 but skips 2130968969, which is found in attrSet117. So index i
   * holds 2130968964 + i only for indexes 0 to 4. Index 5 holds 2130968970.
   */
  public static final int[] attrSet131 = {
    2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968970, 2130968971,
    2130968972, 2130968973, 2130968974
  };
  public static final int[] attrSet132 = {
  };
  public static final int[] attrSet133 = {
  };
  public static final int[] attrSet134 = {
    2130968723, 2130968902, 2130969616
  };
  public static final int[] attrSet135 = {
  };
  public static final int[] attrSet136 = {
    2130969667, 2130969668, 2130969669
  };
  public static final int[] attrSet137 = {
  };
  public static final int[] attrSet138 = {
    16842930, 16843126, 16843131, 16843362, 2130969584
  };
  public static final int[] attrSet139 = {
    16842960, 2130968943
  };
  public static final int[] attrSet140 = {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  public static final int[] attrSet141 = {
    16843161
  };
  public static final int[] attrSet142 = {
    2130969036
  };
  public static final int[] attrSet143 = {
  };
  /**
   * Its single ID 2130969900 is also the last entry of attrSet94.
   */
  public static final int[] attrSet144 = {
    2130969900
  };
  public static final int[] attrSet145 = {
    16842754, 16842994, 16843087
  };
  /**
   * Covers 2130969718 to 2130969746 but skips 2130969740 and 2130969743, leaving 27 entries. Index
   * 22 therefore holds 2130969741, not 2130969740.
   */
  public static final int[] attrSet146 = {
    2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724,
    2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733,
    2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969741, 2130969742, 2130969744,
    2130969745, 2130969746
  };
  public static final int[] attrSet147 = {
  };
  public static final int[] attrSet148 = {
    2130969797
  };
  public static final int[] attrSet149 = {
  };
  public static final int[] attrSet150 = {
    16842804, 2130969091, 2130969092
  };
  public static final int[] attrSet151 = {
    2130969889
  };
  public static final int[] attrSet152 = {
  };
  public static final int[] attrSet153 = {
  };
  /**
   * Holds only lower-band IDs. Nine of them run consecutively from 16843552 to 16843560, followed
   * by 16843770 and 16843840.
   */
  public static final int[] attrSet154 = {
    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840
  };
  public static final int[] attrSet155 = {
  };
  public static final int[] attrSet156 = {
    2130968943, 2130969606, 2130969607, 2130969608, 2130969609
  };
  public static final int[] attrSet157 = {
    16842752, 16842970, 2130969537, 2130969540, 2130969804
  };
  public static final int[] attrSet158 = {
    16842964, 2130968655, 2130968656
  };
  public static final int[] attrSet159 = {
    16842948
  };
  public static final int[] attrSet160 = {
    16842960, 16842994, 16842995
  };
  public static final int[] attrSet161 = {
    2130968629, 2130969094, 2130969192, 2130969193
  };
  /**
   * Two consecutive runs make up its 11 entries: 2130968729 to 2130968732, then 2130969395 to
   * 2130969401.
   */
  public static final int[] attrSet162 = {
    2130968729, 2130968730, 2130968731, 2130968732, 2130969395, 2130969396, 2130969397,
    2130969398, 2130969399, 2130969400, 2130969401
  };
  public static final int[] attrSet163 = {
    2130969198, 2130969221, 2130969246, 2130969905
  };
  public static final int[] attrSet164 = {
    2130968637, 2130969081, 2130969201, 2130969906
  };
  /**
   * Together with attrSet166 and attrSet167, it splits the twelve values 2130968923 to 2130968934
   * so that each value appears in exactly one of the three arrays. For example, 2130968927 is only
   * in attrSet167.
   */
  public static final int[] attrSet165 = {
    2130968923, 2130968925, 2130968926, 2130968930, 2130968931, 2130968933
  };
  public static final int[] attrSet166 = {
    2130968924, 2130968928, 2130968929, 2130968934
  };
  public static final int[] attrSet167 = {
    2130968927, 2130968932
  };
  public static final int[] attrSet168 = {
    2130969138, 2130969139, 2130969140
  };
  /**
   * Together with attrSet170 and attrSet171, it splits the ten values 2130969931 to 2130969940 so
   * that each appears exactly once. This array takes 931, 932, 934 and 937 of that run.
   */
  public static final int[] attrSet169 = {
    2130969931, 2130969932, 2130969934, 2130969937
  };
  public static final int[] attrSet170 = {
    2130969933, 2130969935, 2130969938, 2130969939, 2130969940
  };
  /**
   * Its single ID 2130969936 is the one value of that run not held by attrSet169 or attrSet170.
   */
  public static final int[] attrSet171 = {
    2130969936
  };
}
