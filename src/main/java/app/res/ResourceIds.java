/*
 * Holds tables of integer attribute ids in arrays, plus plain int fields that hold positions into
 * those arrays. An id is read by picking an array and then taking the entry at one of those
 * positions. Every member is public static and none is final, so each value is shared by all users
 * of the class, and any assignment, whether to a field or to an array element, is seen by every
 * later reader. Nothing in the class ties a position field to a particular array. A position is
 * only correct for the array it was counted in, so inserting, removing or reordering an id shifts
 * every later position and any field that held one.
 */
package app.res;

/** Styleable attribute id arrays and the attribute index constants used with them. */
public abstract class ResourceIds {
  /**
   * The names carry no numeric order: idxA is 2, idxA0 is 1 and idxA2 is 12, so read each value
   * rather than inferring it from its neighbours.
   */
  public static int idxA = 2;
  public static int idxA0 = 1;
  public static int idxA1 = 3;
  public static int idxA2 = 12;
  public static int idxA3 = 15;
  public static int idxB = 3;
  /**
   * At 86 this position is past the end of every array here except attrsLayout, which holds 127
   * ids. The same holds for the run idxC0 through idxM0 (116 to 126). Using one of them on a
   * shorter array, such as attrsDrawer with 30 ids and last position 29, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int idxB0 = 86;
  public static int idxB1 = 4;
  public static int idxB2 = 13;
  public static int idxB3 = 16;
  public static int idxC = 4;
  public static int idxC0 = 116;
  public static int idxC1 = 5;
  public static int idxC2 = 14;
  public static int idxC3 = 17;
  public static int idxD = 5;
  public static int idxD0 = 117;
  public static int idxD2 = 15;
  public static int idxD3 = 18;
  public static int idxE0 = 118;
  /**
   * Fields with no initializer, such as this one, idxG, idxM2 and idxQ3, take Java's default of 0,
   * which is the first position of an array. A position of 0 therefore looks the same whether it
   * was set on purpose or left at the default.
   */
  public static int idxE1;
  public static int idxE2 = 16;
  public static int idxE3 = 19;
  public static int idxF0 = 119;
  public static int idxF1 = 1;
  public static int idxF3 = 20;
  public static int idxG;
  public static int idxG0 = 120;
  public static int idxG1 = 2;
  public static int idxG2;
  public static int idxG3 = 21;
  public static int idxH = 1;
  public static int idxH0 = 121;
  public static int idxH1 = 3;
  public static int idxH2 = 1;
  public static int idxH3 = 22;
  public static int idxI = 2;
  public static int idxI0 = 122;
  public static int idxI1 = 4;
  public static int idxI2 = 2;
  public static int idxI3 = 23;
  public static int idxJ = 3;
  public static int idxJ0 = 123;
  public static int idxJ1 = 5;
  public static int idxJ2 = 3;
  public static int idxJ3 = 24;
  public static int idxK = 4;
  public static int idxK0 = 124;
  public static int idxK1 = 6;
  public static int idxK2 = 4;
  public static int idxK3 = 25;
  public static int idxL = 5;
  public static int idxL0 = 125;
  public static int idxL1 = 7;
  public static int idxL3 = 26;
  public static int idxM = 6;
  /**
   * 126 is the last valid position in attrsLayout, so a value of 127 here would already fall off
   * its end.
   */
  public static int idxM0 = 126;
  public static int idxM1 = 8;
  public static int idxM2;
  public static int idxM3 = 27;
  public static int idxN = 7;
  public static int idxN1 = 9;
  public static int idxN2 = 1;
  public static int idxN3 = 28;
  public static int idxO0;
  public static int idxO1 = 10;
  public static int idxO2 = 2;
  public static int idxO3 = 29;
  public static int idxP1 = 11;
  public static int idxP2 = 3;
  public static int idxQ = 1;
  public static int idxQ0;
  public static int idxQ1 = 12;
  public static int idxQ2 = 4;
  /**
   * Both this field and idxR3 belong to the "3" series, which counts 15 to 29 from idxA3 through
   * idxO3, yet idxQ3 is 0 and idxR3 is 4. Values within a series are not continuous, so a
   * neighbour is no guide to the next value.
   */
  public static int idxQ3;
  public static int idxR = 2;
  public static int idxR0 = 1;
  public static int idxR1 = 13;
  public static int idxR2 = 5;
  public static int idxR3 = 4;
  public static int idxS = 3;
  public static int idxS0 = 2;
  public static int idxS1 = 14;
  public static int idxS2 = 6;
  public static int idxT0 = 3;
  public static int idxT1 = 15;
  public static int idxT2 = 7;
  public static int idxT3;
  public static int idxU;
  public static int idxU1 = 16;
  public static int idxU2 = 8;
  public static int idxU3 = 1;
  public static int idxV = 1;
  public static int idxV0;
  public static int idxV1 = 17;
  public static int idxV2 = 9;
  public static int idxV3 = 2;
  public static int idxW = 2;
  public static int idxW0 = 1;
  public static int idxW1 = 18;
  public static int idxW2 = 10;
  public static int idxX = 3;
  public static int idxX0 = 2;
  public static int idxX1 = 19;
  public static int idxX2 = 11;
  public static int idxX3;
  public static int idxY0 = 3;
  public static int idxY1 = 20;
  public static int idxY2 = 12;
  public static int idxY3 = 1;
  public static int idxZ;
  public static int idxZ1 = 21;
  public static int idxZ2 = 13;
  public static int idxZ3 = 2;
  /**
   * The lower-case series reuses the same small values as the upper-case one; idxLowerA0 and idxA0
   * are both 1. Two fields with equal values can still point to different ids, depending on the
   * array they are used with.
   */
  public static int idxLowerA0 = 1;
  public static int idxLowerA1;
  public static int idxLowerA2 = 22;
  public static int idxLowerB;
  public static int idxLowerB0 = 2;
  public static int idxLowerB1 = 1;
  public static int idxLowerB3;
  public static int idxLowerC = 1;
  public static int idxLowerC0 = 3;
  public static int idxLowerC1 = 2;
  public static int idxLowerC2 = 1;
  public static int idxLowerC3 = 1;
  public static int idxLowerD = 2;
  public static int idxLowerD0 = 4;
  public static int idxLowerD1 = 3;
  public static int idxLowerD2 = 5;
  public static int idxLowerD3 = 2;
  public static int idxLowerE = 3;
  public static int idxLowerE0 = 5;
  public static int idxLowerE1 = 4;
  public static int idxLowerE2 = 7;
  public static int idxLowerE3 = 3;
  public static int idxLowerF = 7;
  public static int idxLowerF0 = 6;
  public static int idxLowerF1 = 5;
  public static int idxLowerF2 = 8;
  public static int idxLowerF3 = 10;
  public static int idxLowerG = 9;
  public static int idxLowerG1 = 6;
  public static int idxLowerG3 = 11;
  public static int idxLowerH = 10;
  public static int idxLowerH0 = 1;
  public static int idxLowerH1 = 7;
  public static int idxLowerH2;
  public static int idxLowerH3 = 12;
  public static int idxLowerI = 12;
  public static int idxLowerI0 = 2;
  public static int idxLowerI2 = 2;
  public static int idxLowerI3 = 13;
  public static int idxLowerJ = 13;
  public static int idxLowerJ0 = 3;
  public static int idxLowerJ1;
  public static int idxLowerJ3 = 14;
  public static int idxLowerK = 14;
  public static int idxLowerK0 = 4;
  public static int idxLowerK1 = 1;
  public static int idxLowerK3 = 15;
  public static int idxLowerL = 15;
  public static int idxLowerL0 = 5;
  public static int idxLowerL1 = 2;
  public static int idxLowerL2;
  /**
   * Values in this run skip numbers (15, 17, 20, 22, 25, 26), so some positions in between have no
   * named field.
   */
  public static int idxLowerM = 17;
  public static int idxLowerM0 = 6;
  public static int idxLowerM1 = 3;
  public static int idxLowerM2 = 1;
  public static int idxLowerM3;
  public static int idxLowerN = 20;
  public static int idxLowerN0 = 7;
  public static int idxLowerN1 = 4;
  public static int idxLowerN3 = 2;
  public static int idxLowerO = 22;
  public static int idxLowerO0 = 8;
  public static int idxLowerO1 = 5;
  public static int idxLowerO2;
  public static int idxLowerO3 = 3;
  public static int idxLowerP = 25;
  public static int idxLowerP0 = 9;
  public static int idxLowerP1 = 6;
  public static int idxLowerP2 = 1;
  public static int idxLowerP3 = 4;
  public static int idxLowerQ = 26;
  public static int idxLowerQ0 = 10;
  public static int idxLowerQ1 = 7;
  public static int idxLowerQ2 = 2;
  public static int idxLowerQ3 = 5;
  public static int idxLowerR = 27;
  public static int idxLowerR0 = 11;
  public static int idxLowerR1 = 8;
  public static int idxLowerR2 = 3;
  public static int idxLowerR3 = 6;
  public static int idxLowerS = 28;
  public static int idxLowerS0 = 12;
  public static int idxLowerS2 = 4;
  public static int idxLowerS3 = 7;
  public static int idxLowerT0 = 13;
  public static int idxLowerT2 = 5;
  public static int idxLowerT3 = 8;
  public static int idxLowerU;
  public static int idxLowerU0 = 14;
  public static int idxLowerU1;
  public static int idxLowerU2 = 6;
  public static int idxLowerU3 = 9;
  public static int idxLowerV0 = 15;
  public static int idxLowerV1 = 1;
  public static int idxLowerV2 = 7;
  public static int idxLowerV3 = 10;
  public static int idxLowerW;
  public static int idxLowerW0 = 18;
  public static int idxLowerW2 = 8;
  public static int idxLowerW3 = 11;
  public static int idxLowerX0 = 19;
  public static int idxLowerX1;
  public static int idxLowerX2 = 9;
  public static int idxLowerX3 = 12;
  public static int idxLowerY1 = 1;
  public static int idxLowerY2 = 10;
  public static int idxLowerY3 = 13;
  public static int idxLowerZ;
  public static int idxLowerZ0;
  public static int idxLowerZ1 = 2;
  public static int idxLowerZ2 = 11;
  public static int idxLowerZ3 = 14;
  /**
   * An index field must equal the position of its id in the array it is used with. For example,
   * 2130968842 sits at position 22 here, at position 4 in attrsProgress and at position 17 in
   * attrsDrawer. This array holds 29 ids, at positions 0 to 28.
   */
  public static int[] attrsA = {2130968634, 2130968636, 2130968637, 2130968686, 2130968687, 2130968688, 2130968689,
      2130968690, 2130968691, 2130968694, 2130968707, 2130968708, 2130968737, 2130968767, 2130968768, 2130968769,
      2130968770, 2130968771, 2130968779, 2130968785, 2130968814, 2130968825, 2130968842, 2130968858, 2130968859,
      2130968918, 2130968921, 2130968960, 2130968969};
  /**
   * Single-entry arrays, such as this one, attrsMinimal, attrsBadge and attrsFrame, accept only
   * position 0. That is also the position every default-valued index field holds.
   */
  public static int[] attrsWidth = {16842931};
  public static int[] attrsMinimal = {16843071};
  /**
   * Zero-length array: reading it at any position, 0 included, throws
   * ArrayIndexOutOfBoundsException. emptyStyleable below is a separate array of the same length,
   * not the same object, so a reference comparison between the two is false.
   */
  public static int[] emptyAttrs = new int[0];
  /**
   * Its first two ids match positions 0 and 1 of attrsA, but after that the shared ids move. For
   * example, 2130968767 is at 3 here and at 13 in attrsA, and 2130968969 is at 5 here and at 28 in
   * attrsA. An index counted against one array cannot be reused on the other.
   */
  public static int[] attrsCompact = {2130968634, 2130968636, 2130968669, 2130968767, 2130968921, 2130968969};
  public static int[] attrsToolbar = {2130968743, 2130968780};
  public static int[] attrsButton = {16842994, 2130968653, 2130968654, 2130968803, 2130968804, 2130968822, 2130968900,
      2130968901};
  public static int[] emptyStyleable = new int[0];
  public static int[] attrsCheck = {16843033, 2130968912, 2130968958, 2130968959};
  public static int[] attrsImage = {16843074, 2130968955, 2130968956, 2130968957};
  public static int[] attrsMargin = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  /**
   * 22 ids at positions 0 to 21. Its first id is the same as attrsMargin's first, so only position
   * 0 means the same id in both arrays.
   */
  public static int[] attrsCard = {16842804, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968716,
      2130968717, 2130968720, 2130968722, 2130968724, 2130968725, 2130968726, 2130968727, 2130968738, 2130968751,
      2130968753, 2130968762, 2130968789, 2130968798, 2130968935, 2130968947};
  /**
   * This is the longest array here, with 127 ids at positions 0 to 126.
   */
  public static int[] attrsLayout = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
      2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
      2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
      2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
      2130968612, 2130968615, 2130968616, 2130968617, 2130968618, 2130968628, 2130968645, 2130968646, 2130968647,
      2130968648, 2130968649, 2130968650, 2130968656, 2130968657, 2130968664, 2130968665, 2130968673, 2130968674,
      2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968692,
      2130968698, 2130968703, 2130968704, 2130968709, 2130968712, 2130968730, 2130968731, 2130968733, 2130968734,
      2130968736, 2130968769, 2130968778, 2130968799, 2130968800, 2130968801, 2130968802, 2130968805, 2130968806,
      2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968836, 2130968837,
      2130968838, 2130968841, 2130968843, 2130968863, 2130968865, 2130968866, 2130968867, 2130968875, 2130968880,
      2130968882, 2130968883, 2130968905, 2130968906, 2130968930, 2130968936, 2130968937, 2130968938, 2130968939,
      2130968940, 2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968970, 2130968971, 2130968972,
      2130968973, 2130968981, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990,
      2130968991, 2130968992, 2130968993};
  /**
   * A single id, so only position 0 is valid.
   */
  public static int[] attrsBadge = {2130968622};
  public static int[] attrsSwitch = {16843016, 2130968661, 2130968662, 2130968663};
  public static int[] attrsTab = {16843015, 2130968651, 2130968658, 2130968659};
  public static int[] attrsSearch = {2130968626, 2130968627, 2130968640, 2130968672, 2130968723, 2130968765, 2130968904,
      2130968951};
  public static int[] attrsDialog = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968708, 2130968710, 2130968819,
      2130968897};
  /**
   * Position 0 holds the same id as attrsWidth's only entry, so index 0 gives the same value from
   * either array. Positions 1 to 3 exist only here.
   */
  public static int[] attrsText = {16842931, 16842996, 16842997, 16843137};
  public static int[] attrsSpacing = {16843436, 16843437};
  public static int[] attrsMenu = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static int[] attrsTheme = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
      16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968624, 2130968685,
      2130968773, 2130968774, 2130968828, 2130968896, 2130968974};
  public static int[] attrsList = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968856,
      2130968916};
  /**
   * Position 0 holds the id that attrsProgress keeps at position 1, another case of one id sitting
   * at different positions.
   */
  public static int[] attrsScroll = {16843126, 16843465, 2130968831};
  public static int[] attrsFrame = {2130968914};
  public static int[] attrsDivider = {2130968832, 2130968835};
  public static int[] attrsRecycler = {16842970, 16843039, 16843296, 16843364, 2130968668, 2130968684, 2130968695,
      2130968766, 2130968775, 2130968790, 2130968860, 2130968861, 2130968873, 2130968874, 2130968917, 2130968922,
      2130968982};
  /**
   * Five ids at positions 0 to 4. Its last entry also appears in attrsA and attrsDrawer, at other
   * positions.
   */
  public static int[] attrsProgress = {16842930, 16843126, 16843131, 16843362, 2130968842};
  public static int[] attrsNavigation = {16843044, 16843045, 16843074, 2130968899, 2130968911, 2130968926, 2130968927,
      2130968931, 2130968952, 2130968953, 2130968954, 2130968975, 2130968976, 2130968977};
  public static int[] attrsFont = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
      16843107, 16843108, 16843692, 16844165, 2130968753, 2130968762, 2130968935, 2130968947};
  /**
   * 30 ids at positions 0 to 29, the longest array after attrsLayout. Any index of 30 or more
   * therefore applies only to attrsLayout.
   */
  public static int[] attrsDrawer = {16842927, 16843072, 2130968652, 2130968670, 2130968671, 2130968686, 2130968687,
      2130968688, 2130968689, 2130968690, 2130968691, 2130968814, 2130968815, 2130968816, 2130968820, 2130968823,
      2130968824, 2130968842, 2130968918, 2130968919, 2130968920, 2130968960, 2130968961, 2130968962, 2130968963,
      2130968964, 2130968965, 2130968966, 2130968967, 2130968968};
  /**
   * Position 1 holds the same id as position 0 of attrsRecycler, which again shows that equal ids
   * do not share an index across arrays.
   */
  public static int[] attrsSlider = {16842752, 16842970, 2130968833, 2130968834, 2130968950};
  public static int[] attrsChip = {16842964, 2130968638, 2130968639};
  /**
   * Like every array here, this is a public, non-final field whose contents can be written. A
   * store such as attrsPanel[0] = x, or replacing the whole array, changes what all later readers
   * get, because each access reads the shared field directly.
   */
  public static int[] attrsPanel = {16842960, 16842994, 16842995};
}
