/*
 * Supplies two kinds of fixed data: int constants holding small positions from 0 up to 71, and int
 * arrays holding much larger id values. The class has no methods. Callers take an array and read
 * the entry at the position given by one of the constants. Nothing in this class ties a constant
 * to a particular array, so callers must pair each index with its array. Every field is static
 * final and set once during class initialization, so there is no changing state and no call order
 * to follow.
 */
package app.ui.res;

/**
 * Declared abstract, so `new ResourceIds()` does not compile. A subclass could still be written,
 * but every member is static, so an instance would carry nothing of its own.
 */
public abstract class ResourceIds
{
  // Attribute index constants and attribute id arrays.

  public static final int id_A5 = 0;

  public static final int id_B5 = 1;

  public static final int id_C5 = 2;

  public static final int id_D5 = 3;

  public static final int id_E5 = 4;

  /**
   * The run from id_A5 to id_J5 spans 0 to 10 but leaves out 5: id_E5 is 4 and id_F5 jumps to 6.
   * Renumbering a neighbour to close that gap would make it read a different position of whatever
   * array it is used with.
   */
  public static final int id_F5 = 6;

  public static final int id_G5 = 7;

  public static final int id_H5 = 8;

  public static final int id_I5 = 9;

  public static final int id_J5 = 10;

  /**
   * Values repeat freely across the file: id_A5, id_M5, id_E0 and id_I0 all equal 0. An index has
   * meaning only together with the array it is used on. Equal numbers therefore do not make two
   * constants interchangeable, and a search by value finds many unrelated fields.
   */
  public static final int id_M5 = 0;

  public static final int id_N5 = 1;

  public static final int id_O5 = 2;

  /**
   * id_A0 to id_C0 run 14, 15, 16, and the very next fields restart at 0. Declaration order is not
   * value order here, so neighbouring lines need not belong to one sequence.
   */
  public static final int id_A0 = 14;

  public static final int id_B0 = 15;

  public static final int id_C0 = 16;

  public static final int id_E0 = 0;

  public static final int id_F0 = 1;

  public static final int id_G0 = 2;

  public static final int id_I0 = 0;

  public static final int id_J0 = 1;

  public static final int id_K0 = 2;

  public static final int id_L0 = 3;

  public static final int id_M0 = 4;

  public static final int id_N0 = 5;

  public static final int id_O0 = 6;

  /**
   * From id_A1 to id_V1 the values rise by exactly one per field, 16 through 37, with no gaps. For
   * id_V1 to be in range an array needs at least 38 entries. Only seven arrays below are that
   * long: ids_E, ids_k1, ids_W2, ids_X2, ids_Z2, ids_e4 and ids_Ma.
   */
  public static final int id_A1 = 16;

  public static final int id_B1 = 17;

  public static final int id_C1 = 18;

  public static final int id_D1 = 19;

  public static final int id_E1 = 20;

  public static final int id_F1 = 21;

  public static final int id_G1 = 22;

  public static final int id_H1 = 23;

  public static final int id_I1 = 24;

  public static final int id_J1 = 25;

  public static final int id_K1 = 26;

  public static final int id_L1 = 27;

  public static final int id_M1 = 28;

  public static final int id_N1 = 29;

  public static final int id_O1 = 30;

  public static final int id_P1 = 31;

  public static final int id_Q1 = 32;

  public static final int id_R1 = 33;

  public static final int id_S1 = 34;

  public static final int id_T1 = 35;

  public static final int id_U1 = 36;

  public static final int id_V1 = 37;

  /**
   * id_A2 through id_O2 count up one by one from 7 to 21, fifteen fields, so this run starts at 7
   * rather than 0.
   */
  public static final int id_A2 = 7;

  public static final int id_B2 = 8;

  public static final int id_C2 = 9;

  public static final int id_D2 = 10;

  public static final int id_E2 = 11;

  public static final int id_F2 = 12;

  public static final int id_G2 = 13;

  public static final int id_H2 = 14;

  public static final int id_I2 = 15;

  public static final int id_J2 = 16;

  public static final int id_K2 = 17;

  public static final int id_L2 = 18;

  public static final int id_M2 = 19;

  public static final int id_N2 = 20;

  public static final int id_O2 = 21;

  /**
   * id_A3 to id_C3 give 10, 11 and 12, then id_D3 jumps to 15, skipping 13 and 14 between these
   * neighbours.
   */
  public static final int id_A3 = 10;

  public static final int id_B3 = 11;

  public static final int id_C3 = 12;

  public static final int id_D3 = 15;

  public static final int id_E3 = 16;

  /**
   * id_G3 and id_I3 are both 0, and id_N3 is 0 again below, so the 3-suffix names share low values
   * rather than forming one counting run.
   */
  public static final int id_G3 = 0;

  public static final int id_I3 = 0;

  public static final int id_J3 = 1;

  public static final int id_N3 = 0;

  public static final int id_O3 = 1;

  /**
   * From id_A4 the values climb one per field from 5 up to 16 at id_L4. id_M4 then jumps to 19,
   * skipping 17 and 18, and id_N4 and id_O4 go on to 20 and 21.
   */
  public static final int id_A4 = 5;

  public static final int id_B4 = 6;

  public static final int id_C4 = 7;

  public static final int id_D4 = 8;

  public static final int id_E4 = 9;

  public static final int id_F4 = 10;

  public static final int id_G4 = 11;

  public static final int id_H4 = 12;

  public static final int id_I4 = 13;

  public static final int id_J4 = 14;

  public static final int id_K4 = 15;

  public static final int id_L4 = 16;

  public static final int id_M4 = 19;

  public static final int id_N4 = 20;

  public static final int id_O4 = 21;

  /**
   * id_D6 to id_H6 count 0 to 4, and id_J6 starts again at 0 and goes to 5 at id_O6. The two runs
   * cover the same numbers one after the other.
   */
  public static final int id_D6 = 0;

  public static final int id_E6 = 1;

  public static final int id_F6 = 2;

  public static final int id_G6 = 3;

  public static final int id_H6 = 4;

  public static final int id_J6 = 0;

  public static final int id_K6 = 1;

  public static final int id_L6 = 2;

  public static final int id_M6 = 3;

  public static final int id_N6 = 4;

  public static final int id_O6 = 5;

  /**
   * id_A7 to id_F7 take 22 to 27, then id_G7 resumes at 30, skipping 28 and 29, and reaches 34 at
   * id_K7. An array read with id_K7 needs at least 35 entries. The shortest array below that long
   * enough is ids_d7, with exactly 35, where 34 is its last position.
   */
  public static final int id_A7 = 22;

  public static final int id_B7 = 23;

  public static final int id_C7 = 24;

  public static final int id_D7 = 25;

  public static final int id_E7 = 26;

  public static final int id_F7 = 27;

  public static final int id_G7 = 30;

  public static final int id_H7 = 31;

  public static final int id_I7 = 32;

  public static final int id_J7 = 33;

  public static final int id_K7 = 34;

  /**
   * id_A8 to id_J8 count 0 to 9 without gaps, and id_L8 restarts at 0 and runs to 3 at id_O8.
   */
  public static final int id_A8 = 0;

  public static final int id_B8 = 1;

  public static final int id_C8 = 2;

  public static final int id_D8 = 3;

  public static final int id_E8 = 4;

  public static final int id_F8 = 5;

  public static final int id_G8 = 6;

  public static final int id_H8 = 7;

  public static final int id_I8 = 8;

  public static final int id_J8 = 9;

  public static final int id_L8 = 0;

  public static final int id_M8 = 1;

  public static final int id_N8 = 2;

  public static final int id_O8 = 3;

  /**
   * id_B9 to id_K9 count 0 to 9 one per field; an array used with id_K9 needs at least ten
   * entries.
   */
  public static final int id_B9 = 0;

  public static final int id_C9 = 1;

  public static final int id_D9 = 2;

  public static final int id_E9 = 3;

  public static final int id_F9 = 4;

  public static final int id_G9 = 5;

  public static final int id_H9 = 6;

  public static final int id_I9 = 7;

  public static final int id_J9 = 8;

  public static final int id_K9 = 9;

  /**
   * id_Aa to id_Ha climb 3 to 10 one by one, then id_Ia is 12 and id_Ja is 14, so 11 and 13 are
   * skipped.
   */
  public static final int id_Aa = 3;

  public static final int id_Ba = 4;

  public static final int id_Ca = 5;

  public static final int id_Da = 6;

  public static final int id_Ea = 7;

  public static final int id_Fa = 8;

  public static final int id_Ga = 9;

  public static final int id_Ha = 10;

  public static final int id_Ia = 12;

  public static final int id_Ja = 14;

  public static final int id_La = 0;

  public static final int id_Na = 0;

  public static final int id_Oa = 1;

  /**
   * id_Ab to id_Ob count from 39 to 53, one per field. The same b suffix continues further down
   * from id_Pb at 54.
   */
  public static final int id_Ab = 39;

  public static final int id_Bb = 40;

  public static final int id_Cb = 41;

  public static final int id_Db = 42;

  public static final int id_Eb = 43;

  public static final int id_Fb = 44;

  public static final int id_Gb = 45;

  public static final int id_Hb = 46;

  public static final int id_Ib = 47;

  public static final int id_Jb = 48;

  public static final int id_Kb = 49;

  public static final int id_Lb = 50;

  public static final int id_Mb = 51;

  public static final int id_Nb = 52;

  public static final int id_Ob = 53;

  /**
   * id_G through id_P count 0 to 9. The single-letter names continue further down from id_Q at 10
   * to id_Z at 19, each next letter adding one.
   */
  public static final int id_G = 0;

  public static final int id_H = 1;

  public static final int id_I = 2;

  public static final int id_J = 3;

  public static final int id_K = 4;

  public static final int id_L = 5;

  public static final int id_M = 6;

  public static final int id_N = 7;

  public static final int id_O = 8;

  public static final int id_P = 9;

  /**
   * From here on, fields are declared in order of the first letter of their suffix, regardless of
   * value. For example, id_P0 at 7 is followed by id_P5 at 3 and id_P2 at 22. To find the
   * neighbours of a value, sort the fields by value, not by position in the file.
   */
  public static final int id_P0 = 7;

  public static final int id_P5 = 3;

  public static final int id_P2 = 22;

  public static final int id_P6 = 6;

  public static final int id_P3 = 2;

  public static final int id_P8 = 4;

  public static final int id_Pa = 2;

  /**
   * id_Pb is 54, one past id_Ob at 53. Each later capital letter with suffix b adds one more:
   * id_Qb 55, id_Rb 56, id_Sb 57, id_Tb 58, id_Ub 59.
   */
  public static final int id_Pb = 54;

  /**
   * id_Q at 10 follows id_P at 9, and the single-letter run keeps adding one through id_R 11, id_S
   * 12 and onward.
   */
  public static final int id_Q = 10;

  public static final int id_Q0 = 8;

  public static final int id_Q2 = 23;

  public static final int id_Q4 = 0;

  public static final int id_Q5 = 4;

  public static final int id_Q6 = 7;

  public static final int id_Q8 = 5;

  public static final int id_Qa = 3;

  public static final int id_Qb = 55;

  public static final int id_R = 11;

  public static final int id_R0 = 9;

  public static final int id_R4 = 1;

  public static final int id_R6 = 8;

  /**
   * id_R7 is 0 and id_T7 and id_U7 are 0 and 1, so the 7-suffix names below id_K7 drop back to the
   * bottom of the range instead of continuing past 34.
   */
  public static final int id_R7 = 0;

  public static final int id_R8 = 6;

  public static final int id_Ra = 4;

  public static final int id_Rb = 56;

  public static final int id_S = 12;

  public static final int id_S0 = 10;

  public static final int id_S2 = 0;

  public static final int id_S4 = 2;

  public static final int id_S5 = 0;

  public static final int id_S6 = 9;

  public static final int id_S8 = 9;

  public static final int id_S9 = 0;

  public static final int id_Sa = 5;

  public static final int id_Sb = 57;

  public static final int id_T = 13;

  public static final int id_T0 = 11;

  public static final int id_T2 = 1;

  public static final int id_T4 = 3;

  public static final int id_T5 = 1;

  public static final int id_T6 = 10;

  public static final int id_T7 = 0;

  public static final int id_T8 = 10;

  public static final int id_Ta = 6;

  public static final int id_Tb = 58;

  public static final int id_U = 14;

  public static final int id_U0 = 12;

  public static final int id_U6 = 11;

  public static final int id_U7 = 1;

  public static final int id_Ua = 7;

  public static final int id_Ub = 59;

  public static final int id_V = 15;

  public static final int id_V0 = 13;

  public static final int id_V4 = 1;

  public static final int id_V5 = 0;

  public static final int id_V6 = 12;

  public static final int id_V8 = 2;

  public static final int id_V9 = 0;

  public static final int id_Va = 8;

  /**
   * id_Vb jumps to 62, three past id_Ub at 59, so 60 and 61 are held by no b-suffix name. id_Wb
   * through id_Zb then resume counting one by one from 63 to 66.
   */
  public static final int id_Vb = 62;

  public static final int id_W = 16;

  public static final int id_W0 = 14;

  /**
   * id_W1, id_X1 and id_Y1 take 39, 40 and 41, far above id_V1 at 37. That leaves 38 unused in the
   * 1-suffix names, and an array must have at least 42 entries for id_Y1. Among the arrays below,
   * ids_k1, with exactly 42, is the shortest that long.
   */
  public static final int id_W1 = 39;

  public static final int id_W3 = 3;

  public static final int id_W4 = 2;

  public static final int id_W5 = 1;

  public static final int id_W6 = 13;

  public static final int id_W8 = 3;

  public static final int id_W9 = 1;

  public static final int id_Wa = 9;

  public static final int id_Wb = 63;

  public static final int id_X = 17;

  public static final int id_X0 = 15;

  public static final int id_X1 = 40;

  public static final int id_X3 = 4;

  public static final int id_X4 = 3;

  public static final int id_X8 = 4;

  public static final int id_X9 = 2;

  public static final int id_Xa = 10;

  public static final int id_Xb = 64;

  public static final int id_Y = 18;

  public static final int id_Y0 = 16;

  public static final int id_Y1 = 41;

  public static final int id_Y3 = 5;

  public static final int id_Y4 = 4;

  public static final int id_Y5 = 0;

  public static final int id_Y6 = 0;

  public static final int id_Y7 = 0;

  public static final int id_Y8 = 5;

  public static final int id_Y9 = 3;

  public static final int id_Ya = 11;

  public static final int id_Yb = 65;

  /**
   * id_Z at 19 closes the single-letter run that began at id_G with 0. An array read with id_Z
   * needs at least twenty entries.
   */
  public static final int id_Z = 19;

  public static final int id_Z0 = 17;

  public static final int id_Z4 = 6;

  public static final int id_Z5 = 1;

  public static final int id_Z6 = 1;

  public static final int id_Z8 = 6;

  public static final int id_Z9 = 4;

  public static final int id_Za = 12;

  public static final int id_Zb = 66;

  /**
   * id_a0 is 20 and id_b0 21, one past id_Z in value, though their names take a digit suffix.
   * id_d0 then falls back to 1.
   */
  public static final int id_a0 = 20;

  public static final int id_a1 = 18;

  public static final int id_a2 = 0;

  public static final int id_a5 = 7;

  public static final int id_a6 = 2;

  public static final int id_a7 = 2;

  public static final int id_a8 = 0;

  public static final int id_aa = 5;

  public static final int id_ab = 13;

  /**
   * id_ac through id_ec climb 67 to 71, the largest index in the class. 71 is in range only for
   * arrays with at least 72 entries. Among those below that means ids_E (127), ids_W2 (109),
   * ids_Z2 (111), ids_X2 (90) and ids_Ma, whose last position is exactly 71.
   */
  public static final int id_ac = 67;

  public static final int id_b0 = 21;

  public static final int id_b1 = 19;

  public static final int id_b2 = 1;

  public static final int id_b5 = 8;

  public static final int id_b6 = 3;

  public static final int id_b7 = 3;

  public static final int id_b9 = 0;

  public static final int id_ba = 6;

  public static final int id_bb = 14;

  public static final int id_bc = 68;

  public static final int id_c1 = 20;

  public static final int id_c2 = 2;

  public static final int id_c5 = 9;

  public static final int id_c6 = 4;

  public static final int id_c7 = 4;

  public static final int id_c8 = 0;

  public static final int id_c9 = 2;

  public static final int id_ca = 7;

  public static final int id_cb = 15;

  public static final int id_cc = 69;

  public static final int id_d0 = 1;

  public static final int id_d1 = 21;

  public static final int id_d2 = 3;

  public static final int id_d6 = 5;

  public static final int id_d8 = 1;

  public static final int id_d9 = 3;

  public static final int id_da = 8;

  public static final int id_db = 16;

  public static final int id_dc = 70;

  public static final int id_e0 = 2;

  public static final int id_e1 = 23;

  public static final int id_e2 = 4;

  public static final int id_e5 = 0;

  public static final int id_e7 = 0;

  public static final int id_e8 = 2;

  public static final int id_e9 = 4;

  public static final int id_ea = 9;

  public static final int id_eb = 17;

  public static final int id_ec = 71;

  public static final int id_f0 = 3;

  public static final int id_f2 = 5;

  public static final int id_f5 = 1;

  public static final int id_f6 = 0;

  public static final int id_f7 = 1;

  public static final int id_f8 = 3;

  public static final int id_f9 = 5;

  public static final int id_fa = 10;

  public static final int id_fb = 18;

  public static final int id_g0 = 4;

  public static final int id_g2 = 6;

  public static final int id_g3 = 0;

  public static final int id_g5 = 2;

  public static final int id_g6 = 1;

  public static final int id_g7 = 2;

  public static final int id_g8 = 4;

  public static final int id_g9 = 6;

  public static final int id_ga = 11;

  public static final int id_gb = 19;

  /**
   * id_gc, id_hc and id_ic give 0, 1, 2. id_lc then restarts at 0 and the c suffix counts up one
   * letter at a time to 7 at id_sc.
   */
  public static final int id_gc = 0;

  public static final int id_h0 = 5;

  public static final int id_h3 = 2;

  public static final int id_h5 = 3;

  public static final int id_h6 = 2;

  public static final int id_h7 = 3;

  public static final int id_h8 = 5;

  public static final int id_h9 = 7;

  public static final int id_ha = 12;

  public static final int id_hb = 20;

  public static final int id_hc = 1;

  public static final int id_i0 = 6;

  public static final int id_i1 = 3;

  public static final int id_i2 = 0;

  public static final int id_i3 = 3;

  public static final int id_i4 = 0;

  public static final int id_i5 = 4;

  public static final int id_i7 = 4;

  public static final int id_i8 = 6;

  public static final int id_i9 = 8;

  public static final int id_ia = 13;

  public static final int id_ib = 21;

  public static final int id_ic = 2;

  public static final int id_j0 = 7;

  public static final int id_j2 = 1;

  public static final int id_j3 = 4;

  public static final int id_j4 = 1;

  public static final int id_j5 = 5;

  public static final int id_j6 = 0;

  public static final int id_j7 = 5;

  public static final int id_j8 = 7;

  public static final int id_j9 = 9;

  public static final int id_ja = 14;

  public static final int id_jb = 22;

  public static final int id_k0 = 8;

  public static final int id_k2 = 2;

  public static final int id_k3 = 5;

  public static final int id_k5 = 6;

  public static final int id_k6 = 1;

  public static final int id_k7 = 6;

  public static final int id_k8 = 8;

  public static final int id_k9 = 10;

  public static final int id_ka = 15;

  public static final int id_kb = 23;

  /**
   * The single lowercase names count from id_l at 0 to id_t at 8, one per letter. id_w restarts at
   * 0 with id_x and id_y following at 1 and 2.
   */
  public static final int id_l = 0;

  public static final int id_l1 = 0;

  public static final int id_l3 = 6;

  public static final int id_l5 = 7;

  public static final int id_l6 = 2;

  public static final int id_l7 = 7;

  public static final int id_l8 = 9;

  public static final int id_l9 = 11;

  public static final int id_la = 16;

  public static final int id_lb = 24;

  public static final int id_lc = 0;

  public static final int id_m = 1;

  public static final int id_m0 = 0;

  public static final int id_m1 = 1;

  public static final int id_m2 = 0;

  public static final int id_m5 = 8;

  public static final int id_m7 = 8;

  public static final int id_m8 = 10;

  public static final int id_m9 = 12;

  public static final int id_ma = 17;

  public static final int id_mb = 25;

  public static final int id_mc = 1;

  public static final int id_n = 2;

  public static final int id_n0 = 1;

  public static final int id_n1 = 3;

  public static final int id_n2 = 1;

  public static final int id_n3 = 0;

  public static final int id_n5 = 9;

  public static final int id_n7 = 9;

  public static final int id_n8 = 11;

  public static final int id_n9 = 13;

  public static final int id_na = 18;

  public static final int id_nb = 26;

  public static final int id_nc = 2;

  public static final int id_o = 3;

  public static final int id_o0 = 2;

  public static final int id_o1 = 4;

  public static final int id_o3 = 1;

  public static final int id_o4 = 0;

  public static final int id_o6 = 0;

  public static final int id_o7 = 10;

  public static final int id_o9 = 14;

  public static final int id_oa = 19;

  public static final int id_ob = 27;

  public static final int id_oc = 3;

  public static final int id_p = 4;

  public static final int id_p0 = 3;

  public static final int id_p1 = 5;

  public static final int id_p2 = 0;

  public static final int id_p4 = 1;

  /**
   * id_p5 is 0 and the 5-suffix names then add one per letter up to id_w5 at 7. id_x5 jumps to 11
   * and id_y5 to 12, leaving 8, 9 and 10 to other 5-suffix names such as id_a5, id_b5 and id_c5.
   */
  public static final int id_p5 = 0;

  public static final int id_p6 = 1;

  public static final int id_p7 = 11;

  public static final int id_p8 = 0;

  public static final int id_p9 = 15;

  public static final int id_pa = 20;

  public static final int id_pb = 28;

  public static final int id_pc = 4;

  public static final int id_q = 5;

  public static final int id_q0 = 4;

  public static final int id_q1 = 6;

  public static final int id_q2 = 1;

  public static final int id_q3 = 0;

  public static final int id_q4 = 2;

  public static final int id_q5 = 1;

  public static final int id_q6 = 2;

  public static final int id_q7 = 12;

  public static final int id_q8 = 3;

  public static final int id_q9 = 16;

  public static final int id_qa = 21;

  public static final int id_qb = 29;

  public static final int id_qc = 5;

  public static final int id_r = 6;

  public static final int id_r0 = 5;

  public static final int id_r1 = 7;

  public static final int id_r2 = 2;

  public static final int id_r3 = 1;

  public static final int id_r4 = 3;

  public static final int id_r5 = 2;

  public static final int id_r6 = 3;

  public static final int id_r7 = 13;

  public static final int id_r8 = 4;

  public static final int id_r9 = 17;

  public static final int id_ra = 22;

  public static final int id_rb = 30;

  public static final int id_rc = 6;

  public static final int id_s = 7;

  public static final int id_s0 = 6;

  public static final int id_s1 = 8;

  public static final int id_s3 = 2;

  public static final int id_s4 = 4;

  public static final int id_s5 = 3;

  public static final int id_s6 = 4;

  public static final int id_s7 = 14;

  public static final int id_s8 = 7;

  public static final int id_s9 = 18;

  public static final int id_sa = 23;

  public static final int id_sb = 31;

  public static final int id_sc = 7;

  public static final int id_t = 8;

  public static final int id_t0 = 7;

  public static final int id_t1 = 9;

  public static final int id_t2 = 0;

  public static final int id_t3 = 3;

  public static final int id_t4 = 5;

  public static final int id_t5 = 4;

  public static final int id_t7 = 15;

  public static final int id_t8 = 8;

  public static final int id_t9 = 19;

  public static final int id_ta = 24;

  public static final int id_tb = 32;

  public static final int id_u0 = 8;

  public static final int id_u1 = 10;

  public static final int id_u2 = 1;

  public static final int id_u3 = 4;

  public static final int id_u5 = 5;

  public static final int id_u7 = 16;

  public static final int id_u8 = 9;

  public static final int id_u9 = 20;

  public static final int id_ua = 25;

  public static final int id_ub = 33;

  public static final int id_v0 = 9;

  public static final int id_v1 = 11;

  public static final int id_v2 = 2;

  public static final int id_v3 = 5;

  public static final int id_v4 = 0;

  public static final int id_v5 = 6;

  public static final int id_v7 = 17;

  /**
   * id_v8 is 14 and id_w8 15, but id_x8 jumps to 22 and id_y8 to 25. The lowercase 8-suffix names
   * therefore do not form one run past 15.
   */
  public static final int id_v8 = 14;

  public static final int id_v9 = 21;

  public static final int id_va = 26;

  public static final int id_vb = 34;

  public static final int id_w = 0;

  public static final int id_w0 = 10;

  public static final int id_w1 = 12;

  public static final int id_w2 = 3;

  public static final int id_w3 = 6;

  public static final int id_w4 = 1;

  public static final int id_w5 = 7;

  public static final int id_w7 = 18;

  public static final int id_w8 = 15;

  public static final int id_w9 = 22;

  public static final int id_wb = 35;

  public static final int id_x = 1;

  public static final int id_x0 = 11;

  public static final int id_x1 = 13;

  public static final int id_x2 = 4;

  public static final int id_x3 = 7;

  public static final int id_x4 = 2;

  public static final int id_x5 = 11;

  public static final int id_x7 = 19;

  public static final int id_x8 = 22;

  /**
   * id_x9 and id_y9 take 23 and 24, continuing one past id_w9 at 22.
   */
  public static final int id_x9 = 23;

  public static final int id_xa = 0;

  public static final int id_xb = 36;

  public static final int id_y = 2;

  public static final int id_y0 = 12;

  public static final int id_y1 = 14;

  public static final int id_y2 = 5;

  public static final int id_y3 = 8;

  public static final int id_y4 = 3;

  public static final int id_y5 = 12;

  public static final int id_y7 = 20;

  public static final int id_y8 = 25;

  public static final int id_y9 = 24;

  public static final int id_ya = 1;

  public static final int id_yb = 37;

  public static final int id_z0 = 13;

  public static final int id_z1 = 15;

  public static final int id_z2 = 6;

  public static final int id_z3 = 9;

  public static final int id_z4 = 4;

  public static final int id_z7 = 21;

  public static final int id_za = 2;

  public static final int id_zb = 38;

  /**
   * Within every non-empty array in this class the values stand in strictly ascending order, with
   * no value repeated inside one array. This one has 29 entries, so valid positions are 0 to 28.
   * Inserting a value shifts every later entry up by one, so any index used with this array that
   * points past the insertion then reads a different id.
   */
  public static final int[] ids_a = {
    2130903108, 
    2130903115, 
    2130903116, 
    2130903331, 
    2130903332, 
    2130903333, 
    2130903334, 
    2130903335, 
    2130903336, 
    2130903407, 
    2130903425, 
    2130903426, 
    2130903459, 
    2130903578, 
    2130903586, 
    2130903592, 
    2130903593, 
    2130903597, 
    2130903610, 
    2130903632, 
    2130903748, 
    2130903869, 
    2130903916, 
    2130903923, 
    2130903924, 
    2130904029, 
    2130904033, 
    2130904152, 
    2130904166
  };

  /**
   * final fixes only which array object a field refers to. The entries themselves stay writable,
   * and every reader shares this one object, so code that needs a different list must copy it
   * rather than edit it. The arrays are built when ResourceIds is initialized, which reading any
   * array field triggers, unlike reading the int constants.
   */
  public static final int[] ids_b = {
    16842931
  };

  /**
   * A single-entry array has only position 0. Any index above 0 used on it throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] ids_c = {
    16843071
  };

  /**
   * An empty array of length 0: any read, even at 0, throws ArrayIndexOutOfBoundsException, and a
   * loop bounded by length does nothing. ids_z is also empty, but each initializer creates its own
   * object, so ids_d == ids_z is false.
   */
  public static final int[] ids_d = { };

  /**
   * Five of these six values also appear in ids_a, but at other positions. For example, 2130903578
   * is at position 3 here and at 13 in ids_a, so an index never carries over from one array to the
   * other.
   */
  public static final int[] ids_e = {
    2130903108, 
    2130903115, 
    2130903248, 
    2130903578, 
    2130904033, 
    2130904166
  };

  public static final int[] ids_f = {
    2130903486, 
    2130903616
  };

  /**
   * Values across these arrays fall into two numeric bands: one from 16842752 to 16844359, and one
   * from 2130903040 upward. Ascending order puts every lower-band value first. Here 16842994 sits
   * at position 0 and the seven higher values fill 1 to 7.
   */
  public static final int[] ids_g = {
    16842994, 
    2130903179, 
    2130903182, 
    2130903737, 
    2130903738, 
    2130903865, 
    2130903977, 
    2130903985
  };

  /**
   * Holds exactly the same six values in the same order as ids_N9 further down, but the two are
   * separate objects. A change made to one list does not reach the other.
   */
  public static final int[] ids_h = {
    16843036, 
    16843156, 
    16843157, 
    16843158, 
    16843532, 
    16843533
  };

  /**
   * 16843161 sits at position 1 here, yet at position 0 in both ids_j and ids_O9, because 16842960
   * sorts ahead of it in this array only.
   */
  public static final int[] ids_i = {
    16842960, 
    16843161
  };

  public static final int[] ids_j = {
    16843161, 
    16843849, 
    16843850, 
    16843851
  };

  /**
   * Nine entries: three from the lower band at positions 0 to 2, then six higher values at 3 to 8.
   */
  public static final int[] ids_k = {
    16842964, 
    16843919, 
    16844096, 
    2130903459, 
    2130903487, 
    2130903726, 
    2130903727, 
    2130903728, 
    2130904019
  };

  /**
   * Four entries, all from the higher band, so positions 0 to 3.
   */
  public static final int[] ids_u = {
    2130904010, 
    2130904011, 
    2130904015, 
    2130904016
  };

  public static final int[] ids_v = {
    2130903723, 
    2130903724, 
    2130903725
  };

  public static final int[] ids_z = { };

  /**
   * The single lower-band value 16843033 takes position 0, which pushes the three higher values to
   * positions 1 to 3.
   */
  public static final int[] ids_A = {
    16843033, 
    2130903998, 
    2130904149, 
    2130904150
  };

  public static final int[] ids_B = {
    16843074, 
    2130904143, 
    2130904144, 
    2130904145
  };

  /**
   * Seven entries, all from the lower band; positions run 0 to 6.
   */
  public static final int[] ids_C = {
    16842804, 
    16843117, 
    16843118, 
    16843119, 
    16843120, 
    16843666, 
    16843667
  };

  /**
   * 22 entries, positions 0 to 21. Only the first value, 16842804, comes from the lower band; the
   * rest sort after it.
   */
  public static final int[] ids_D = {
    16842804, 
    2130903102, 
    2130903103, 
    2130903104, 
    2130903105, 
    2130903106, 
    2130903440, 
    2130903441, 
    2130903442, 
    2130903443, 
    2130903445, 
    2130903446, 
    2130903447, 
    2130903448, 
    2130903463, 
    2130903519, 
    2130903556, 
    2130903566, 
    2130903658, 
    2130903730, 
    2130904076, 
    2130904125
  };

  /**
   * The longest array in the class, with 127 entries and positions 0 to 126. Every index constant,
   * the largest being 71, is therefore in range here. Two lower-band values hold positions 0 and
   * 1, and the higher values start at position 2 with 2130903040.
   */
  public static final int[] ids_E = {
    16842839, 
    16842926, 
    2130903040, 
    2130903041, 
    2130903042, 
    2130903043, 
    2130903044, 
    2130903045, 
    2130903046, 
    2130903047, 
    2130903048, 
    2130903049, 
    2130903050, 
    2130903051, 
    2130903052, 
    2130903054, 
    2130903055, 
    2130903056, 
    2130903057, 
    2130903058, 
    2130903059, 
    2130903060, 
    2130903061, 
    2130903062, 
    2130903063, 
    2130903064, 
    2130903065, 
    2130903066, 
    2130903067, 
    2130903068, 
    2130903069, 
    2130903070, 
    2130903071, 
    2130903072, 
    2130903076, 
    2130903082, 
    2130903083, 
    2130903084, 
    2130903085, 
    2130903100, 
    2130903152, 
    2130903171, 
    2130903172, 
    2130903173, 
    2130903174, 
    2130903175, 
    2130903184, 
    2130903185, 
    2130903201, 
    2130903212, 
    2130903261, 
    2130903262, 
    2130903263, 
    2130903265, 
    2130903266, 
    2130903267, 
    2130903268, 
    2130903293, 
    2130903295, 
    2130903317, 
    2130903346, 
    2130903422, 
    2130903423, 
    2130903424, 
    2130903428, 
    2130903433, 
    2130903452, 
    2130903453, 
    2130903456, 
    2130903457, 
    2130903458, 
    2130903592, 
    2130903608, 
    2130903733, 
    2130903734, 
    2130903735, 
    2130903736, 
    2130903739, 
    2130903740, 
    2130903741, 
    2130903742, 
    2130903743, 
    2130903744, 
    2130903745, 
    2130903746, 
    2130903747, 
    2130903894, 
    2130903895, 
    2130903896, 
    2130903915, 
    2130903917, 
    2130903928, 
    2130903930, 
    2130903931, 
    2130903932, 
    2130903951, 
    2130903952, 
    2130903953, 
    2130903954, 
    2130903995, 
    2130903996, 
    2130904041, 
    2130904099, 
    2130904101, 
    2130904102, 
    2130904103, 
    2130904105, 
    2130904106, 
    2130904107, 
    2130904108, 
    2130904114, 
    2130904115, 
    2130904169, 
    2130904170, 
    2130904172, 
    2130904173, 
    2130904207, 
    2130904216, 
    2130904217, 
    2130904218, 
    2130904219, 
    2130904220, 
    2130904221, 
    2130904222, 
    2130904223, 
    2130904224, 
    2130904225
  };

  /**
   * 22 entries, all from the higher band, with positions 0 to 21; 2130903109 is first and
   * 2130904206 last.
   */
  public static final int[] ids_F = {
    2130903109, 
    2130903119, 
    2130903120, 
    2130903121, 
    2130903122, 
    2130903123, 
    2130903125, 
    2130903126, 
    2130903127, 
    2130903128, 
    2130903129, 
    2130903130, 
    2130903131, 
    2130903132, 
    2130903133, 
    2130903594, 
    2130903595, 
    2130903804, 
    2130903875, 
    2130903877, 
    2130904205, 
    2130904206
  };

  /**
   * Nine entries: 16843065 alone at position 0, then eight higher values at 1 to 8.
   */
  public static final int[] ids_c0 = {
    16843065, 
    2130903583, 
    2130903611, 
    2130903816, 
    2130903970, 
    2130903972, 
    2130904181, 
    2130904184, 
    2130904189
  };

  /**
   * 17 entries, all higher band. It shares 2130903887, 2130903889 and 2130903890 with ids_H0 and
   * ids_V3, each at a different position in each array.
   */
  public static final int[] ids_l0 = {
    2130903081, 
    2130903117, 
    2130903459, 
    2130903505, 
    2130903506, 
    2130903507, 
    2130903508, 
    2130903509, 
    2130903510, 
    2130903511, 
    2130903587, 
    2130903812, 
    2130903868, 
    2130903887, 
    2130903889, 
    2130903890, 
    2130903938
  };

  public static final int[] ids_D0 = {
    16843072, 
    2130903323, 
    2130903626
  };

  /**
   * 24 entries, positions 0 to 23. The seven values of ids_V3 all sit here at positions 14 to 20,
   * so 2130903753 is position 0 in ids_V3 but position 14 in this array.
   */
  public static final int[] ids_H0 = {
    16843039, 
    16843040, 
    16843840, 
    2130903117, 
    2130903141, 
    2130903142, 
    2130903143, 
    2130903144, 
    2130903145, 
    2130903147, 
    2130903148, 
    2130903149, 
    2130903150, 
    2130903573, 
    2130903753, 
    2130903754, 
    2130903755, 
    2130903887, 
    2130903889, 
    2130903890, 
    2130903893, 
    2130903957, 
    2130903965, 
    2130903969
  };

  /**
   * Holds one value, so only position 0 is readable.
   */
  public static final int[] ids_f1 = {
    2130903086
  };

  public static final int[] ids_g1 = {
    2130903927, 
    2130903968
  };

  /**
   * 13 entries: two lower-band values at 0 and 1, then eleven higher values at 2 to 12.
   */
  public static final int[] ids_h1 = {
    16843071, 
    16843072, 
    2130903188, 
    2130903189, 
    2130903190, 
    2130903192, 
    2130903193, 
    2130903194, 
    2130903337, 
    2130903338, 
    2130903340, 
    2130903341, 
    2130903343
  };

  public static final int[] ids_j1 = {
    16843016, 
    2130903198, 
    2130903199, 
    2130903200
  };

  /**
   * 42 entries, positions 0 to 41: seven lower-band values first at 0 to 6, then 35 higher ones.
   * An index of 41 reads its last entry, 2130904126.
   */
  public static final int[] ids_k1 = {
    16842804, 
    16842901, 
    16842904, 
    16842923, 
    16843039, 
    16843087, 
    16843237, 
    2130903204, 
    2130903205, 
    2130903209, 
    2130903210, 
    2130903213, 
    2130903214, 
    2130903215, 
    2130903217, 
    2130903218, 
    2130903219, 
    2130903220, 
    2130903221, 
    2130903222, 
    2130903223, 
    2130903228, 
    2130903229, 
    2130903230, 
    2130903232, 
    2130903241, 
    2130903242, 
    2130903243, 
    2130903244, 
    2130903245, 
    2130903246, 
    2130903247, 
    2130903475, 
    2130903584, 
    2130903598, 
    2130903602, 
    2130903940, 
    2130903957, 
    2130903965, 
    2130903974, 
    2130904116, 
    2130904126
  };

  /**
   * Seven entries, all higher band, positions 0 to 6.
   */
  public static final int[] ids_Z1 = {
    2130903203, 
    2130903224, 
    2130903225, 
    2130903226, 
    2130903955, 
    2130903986, 
    2130903987
  };

  public static final int[] ids_h2 = {
    2130903612, 
    2130903614, 
    2130903615
  };

  public static final int[] ids_l2 = {
    2130903237, 
    2130903240
  };

  public static final int[] ids_o2 = {
    2130903238, 
    2130903784, 
    2130903956
  };

  /**
   * 24 entries, all from the higher band, so positions 0 to 23.
   */
  public static final int[] ids_s2 = {
    2130903252, 
    2130903253, 
    2130903254, 
    2130903344, 
    2130903489, 
    2130903490, 
    2130903491, 
    2130903492, 
    2130903493, 
    2130903494, 
    2130903495, 
    2130903496, 
    2130903504, 
    2130903568, 
    2130903807, 
    2130903945, 
    2130903947, 
    2130904020, 
    2130904152, 
    2130904154, 
    2130904155, 
    2130904162, 
    2130904165, 
    2130904168
  };

  public static final int[] ids_R2 = {
    2130903667, 
    2130903668
  };

  /**
   * Five entries: three lower-band values at 0 to 2 and two higher ones at 3 and 4.
   */
  public static final int[] ids_U2 = {
    16843173, 
    16843551, 
    16844359, 
    2130903087, 
    2130903654
  };

  public static final int[] ids_V2 = {
    16843015, 
    2130903176, 
    2130903186, 
    2130903187
  };

  /**
   * 109 entries, positions 0 to 108. The first 27 come from the lower band and the remaining 82
   * from the higher band, so position 27 is the first higher value, 2130903092.
   */
  public static final int[] ids_W2 = {
    16842948, 
    16842960, 
    16842972, 
    16842996, 
    16842997, 
    16842999, 
    16843000, 
    16843001, 
    16843002, 
    16843039, 
    16843040, 
    16843071, 
    16843072, 
    16843551, 
    16843552, 
    16843553, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843701, 
    16843702, 
    16843770, 
    16843840, 
    2130903092, 
    2130903136, 
    2130903137, 
    2130903138, 
    2130903197, 
    2130903327, 
    2130903439, 
    2130903536, 
    2130903537, 
    2130903538, 
    2130903539, 
    2130903540, 
    2130903541, 
    2130903542, 
    2130903543, 
    2130903544, 
    2130903545, 
    2130903546, 
    2130903547, 
    2130903548, 
    2130903550, 
    2130903551, 
    2130903552, 
    2130903553, 
    2130903554, 
    2130903669, 
    2130903670, 
    2130903671, 
    2130903672, 
    2130903673, 
    2130903674, 
    2130903675, 
    2130903676, 
    2130903677, 
    2130903678, 
    2130903679, 
    2130903680, 
    2130903681, 
    2130903682, 
    2130903683, 
    2130903684, 
    2130903685, 
    2130903686, 
    2130903687, 
    2130903688, 
    2130903689, 
    2130903690, 
    2130903691, 
    2130903692, 
    2130903693, 
    2130903694, 
    2130903695, 
    2130903696, 
    2130903697, 
    2130903698, 
    2130903699, 
    2130903700, 
    2130903701, 
    2130903702, 
    2130903703, 
    2130903704, 
    2130903705, 
    2130903706, 
    2130903707, 
    2130903708, 
    2130903709, 
    2130903710, 
    2130903712, 
    2130903713, 
    2130903714, 
    2130903715, 
    2130903716, 
    2130903717, 
    2130903718, 
    2130903719, 
    2130903859, 
    2130903860, 
    2130903902, 
    2130903909, 
    2130904193, 
    2130904195, 
    2130904208
  };

  /**
   * 90 entries, positions 0 to 89: fourteen lower-band values at 0 to 13, then 76 higher values.
   */
  public static final int[] ids_X2 = {
    16842948, 
    16842965, 
    16842966, 
    16842967, 
    16842968, 
    16842969, 
    16842972, 
    16843039, 
    16843040, 
    16843071, 
    16843072, 
    16843699, 
    16843700, 
    16843840, 
    2130903136, 
    2130903137, 
    2130903138, 
    2130903197, 
    2130903324, 
    2130903327, 
    2130903536, 
    2130903537, 
    2130903538, 
    2130903539, 
    2130903540, 
    2130903541, 
    2130903542, 
    2130903543, 
    2130903544, 
    2130903545, 
    2130903546, 
    2130903547, 
    2130903548, 
    2130903550, 
    2130903551, 
    2130903552, 
    2130903553, 
    2130903554, 
    2130903661, 
    2130903669, 
    2130903670, 
    2130903671, 
    2130903672, 
    2130903673, 
    2130903674, 
    2130903675, 
    2130903676, 
    2130903677, 
    2130903678, 
    2130903679, 
    2130903680, 
    2130903681, 
    2130903682, 
    2130903683, 
    2130903684, 
    2130903685, 
    2130903686, 
    2130903687, 
    2130903688, 
    2130903689, 
    2130903690, 
    2130903691, 
    2130903692, 
    2130903693, 
    2130903694, 
    2130903695, 
    2130903696, 
    2130903697, 
    2130903698, 
    2130903699, 
    2130903700, 
    2130903701, 
    2130903702, 
    2130903703, 
    2130903704, 
    2130903705, 
    2130903706, 
    2130903707, 
    2130903708, 
    2130903709, 
    2130903710, 
    2130903712, 
    2130903713, 
    2130903714, 
    2130903715, 
    2130903716, 
    2130903717, 
    2130903718, 
    2130903719, 
    2130903722
  };

  public static final int[] ids_Y2 = {
    2130903329, 
    2130903913
  };

  /**
   * 111 entries. Compared with ids_W2 it adds 16843189, 16843190 and 2130903421 and lacks
   * 2130904208. From 16843189 on, positions differ: 16843551 is at 13 in ids_W2 but at 15 here. An
   * index chosen for one of the two arrays does not fit the other.
   */
  public static final int[] ids_Z2 = {
    16842948, 
    16842960, 
    16842972, 
    16842996, 
    16842997, 
    16842999, 
    16843000, 
    16843001, 
    16843002, 
    16843039, 
    16843040, 
    16843071, 
    16843072, 
    16843189, 
    16843190, 
    16843551, 
    16843552, 
    16843553, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843701, 
    16843702, 
    16843770, 
    16843840, 
    2130903092, 
    2130903136, 
    2130903137, 
    2130903138, 
    2130903197, 
    2130903327, 
    2130903421, 
    2130903439, 
    2130903536, 
    2130903537, 
    2130903538, 
    2130903539, 
    2130903540, 
    2130903541, 
    2130903542, 
    2130903543, 
    2130903544, 
    2130903545, 
    2130903546, 
    2130903547, 
    2130903548, 
    2130903550, 
    2130903551, 
    2130903552, 
    2130903553, 
    2130903554, 
    2130903669, 
    2130903670, 
    2130903671, 
    2130903672, 
    2130903673, 
    2130903674, 
    2130903675, 
    2130903676, 
    2130903677, 
    2130903678, 
    2130903679, 
    2130903680, 
    2130903681, 
    2130903682, 
    2130903683, 
    2130903684, 
    2130903685, 
    2130903686, 
    2130903687, 
    2130903688, 
    2130903689, 
    2130903690, 
    2130903691, 
    2130903692, 
    2130903693, 
    2130903694, 
    2130903695, 
    2130903696, 
    2130903697, 
    2130903698, 
    2130903699, 
    2130903700, 
    2130903701, 
    2130903702, 
    2130903703, 
    2130903704, 
    2130903705, 
    2130903706, 
    2130903707, 
    2130903708, 
    2130903709, 
    2130903710, 
    2130903712, 
    2130903713, 
    2130903714, 
    2130903715, 
    2130903716, 
    2130903717, 
    2130903718, 
    2130903719, 
    2130903859, 
    2130903860, 
    2130903902, 
    2130903909, 
    2130904193, 
    2130904195
  };

  /**
   * Two higher-band values, positions 0 and 1.
   */
  public static final int[] ids_a3 = {
    2130903653, 
    2130904018
  };

  /**
   * Seven entries: 16842931 at 0, then six higher values at 1 to 6.
   */
  public static final int[] ids_b3 = {
    16842931, 
    2130903664, 
    2130903665, 
    2130903666, 
    2130903711, 
    2130903720, 
    2130903721
  };

  /**
   * Nine higher-band values; between 2130903406 and 2130903408 the one value 2130903407 is absent,
   * so positions 7 and 8 hold 408 and 409.
   */
  public static final int[] ids_c3 = {
    2130903099, 
    2130903401, 
    2130903402, 
    2130903403, 
    2130903404, 
    2130903405, 
    2130903406, 
    2130903408, 
    2130903409
  };

  public static final int[] ids_d3 = {
    2130903097, 
    2130903098, 
    2130903135, 
    2130903260, 
    2130903444, 
    2130903572, 
    2130903994, 
    2130904128
  };

  public static final int[] ids_e3 = {
    2130903459
  };

  public static final int[] ids_f3 = {
    2130903251, 
    2130903459, 
    2130903497, 
    2130903498, 
    2130903584, 
    2130903974, 
    2130903978
  };

  public static final int[] ids_m3 = {
    2130903139, 
    2130903140
  };

  /**
   * 17 entries, positions 0 to 16: 16842766 first, then sixteen higher values.
   */
  public static final int[] ids_p3 = {
    16842766, 
    2130903117, 
    2130903118, 
    2130903151, 
    2130903459, 
    2130903475, 
    2130903512, 
    2130903513, 
    2130903584, 
    2130903596, 
    2130903806, 
    2130903922, 
    2130903940, 
    2130903957, 
    2130903965, 
    2130903974, 
    2130904201
  };

  public static final int[] ids_F3 = {
    2130903139
  };

  public static final int[] ids_H3 = {
    2130903643, 
    2130903731
  };

  public static final int[] ids_K3 = {
    2130903557, 
    2130903558, 
    2130903559, 
    2130903560, 
    2130903561, 
    2130903562, 
    2130903563, 
    2130903564
  };

  /**
   * Ten entries: five lower-band values at 0 to 4, then five higher ones at 5 to 9.
   */
  public static final int[] ids_L3 = {
    16844082, 
    16844083, 
    16844095, 
    16844143, 
    16844144, 
    2130903555, 
    2130903565, 
    2130903566, 
    2130903567, 
    2130904200
  };

  public static final int[] ids_M3 = {
    16843017, 
    16843264, 
    2130903570
  };

  /**
   * ids_R3 below is this array without its middle value 16842960, so 16842961 is at position 2
   * here and at position 1 in ids_R3.
   */
  public static final int[] ids_Q3 = {
    16842755, 
    16842960, 
    16842961
  };

  public static final int[] ids_R3 = {
    16842755, 
    16842961
  };

  /**
   * Twelve entries, all lower band, positions 0 to 11.
   */
  public static final int[] ids_S3 = {
    16843165, 
    16843166, 
    16843169, 
    16843170, 
    16843171, 
    16843172, 
    16843265, 
    16843275, 
    16844048, 
    16844049, 
    16844050, 
    16844051
  };

  public static final int[] ids_T3 = {
    16843173, 
    16844052
  };

  public static final int[] ids_U3 = {
    2130903089, 
    2130903170, 
    2130903345, 
    2130903398, 
    2130903885, 
    2130903941, 
    2130903942, 
    2130903943, 
    2130904210
  };

  public static final int[] ids_V3 = {
    2130903753, 
    2130903754, 
    2130903755, 
    2130903887, 
    2130903889, 
    2130903890, 
    2130903893
  };

  /**
   * 18 entries, positions 0 to 17: twelve lower-band values at 0 to 11, then six higher ones.
   */
  public static final int[] ids_Z3 = {
    16843551, 
    16843552, 
    16843553, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843770, 
    16843840, 
    2130903400, 
    2130903571, 
    2130903859, 
    2130903861, 
    2130904193, 
    2130904195
  };

  /**
   * 20 entries. Compared with ids_Z3 it lacks 16843552 and 16843553 and adds four higher values at
   * the end. The shared higher values therefore sit two places earlier: 2130903400 is at 12 in
   * ids_Z3 but at 10 here.
   */
  public static final int[] ids_a4 = {
    16843551, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843770, 
    16843840, 
    2130903400, 
    2130903571, 
    2130903859, 
    2130903861, 
    2130904193, 
    2130904195, 
    2130904212, 
    2130904213, 
    2130904214, 
    2130904215
  };

  public static final int[] ids_b4 = {
    2130903400, 
    2130903439, 
    2130903571, 
    2130903651, 
    2130903861, 
    2130903902, 
    2130903904, 
    2130903905, 
    2130903906, 
    2130903907, 
    2130903988, 
    2130904193
  };

  /**
   * Matches ids_a4 in 19 of 20 values. 2130904211 replaces 2130904215 at the end of the order, so
   * 2130904212 to 2130904214 sit at positions 17 to 19 here but at 16 to 18 in ids_a4.
   */
  public static final int[] ids_c4 = {
    16843551, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843770, 
    16843840, 
    2130903400, 
    2130903571, 
    2130903859, 
    2130903861, 
    2130904193, 
    2130904195, 
    2130904211, 
    2130904212, 
    2130904213, 
    2130904214
  };

  /**
   * Ten entries, all higher band, positions 0 to 9.
   */
  public static final int[] ids_d4 = {
    2130903571, 
    2130903861, 
    2130903862, 
    2130903863, 
    2130903878, 
    2130903880, 
    2130903881, 
    2130904197, 
    2130904198, 
    2130904199
  };

  /**
   * 67 entries, positions 0 to 66, nine of them lower band at 0 to 8. It is too short for the
   * largest indexes in the class, 67 to 71.
   */
  public static final int[] ids_e4 = {
    16842948, 
    16842996, 
    16842997, 
    16842999, 
    16843000, 
    16843001, 
    16843002, 
    16843701, 
    16843702, 
    2130903136, 
    2130903137, 
    2130903138, 
    2130903197, 
    2130903327, 
    2130903669, 
    2130903670, 
    2130903671, 
    2130903672, 
    2130903673, 
    2130903674, 
    2130903675, 
    2130903676, 
    2130903677, 
    2130903678, 
    2130903679, 
    2130903680, 
    2130903681, 
    2130903682, 
    2130903683, 
    2130903684, 
    2130903685, 
    2130903686, 
    2130903687, 
    2130903688, 
    2130903689, 
    2130903690, 
    2130903691, 
    2130903692, 
    2130903693, 
    2130903694, 
    2130903695, 
    2130903696, 
    2130903697, 
    2130903698, 
    2130903699, 
    2130903701, 
    2130903702, 
    2130903703, 
    2130903704, 
    2130903705, 
    2130903706, 
    2130903707, 
    2130903708, 
    2130903709, 
    2130903710, 
    2130903712, 
    2130903713, 
    2130903714, 
    2130903715, 
    2130903716, 
    2130903717, 
    2130903718, 
    2130903719, 
    2130903805, 
    2130903809, 
    2130903815, 
    2130903819
  };

  /**
   * Nine entries: five lower-band values at 0 to 4, then four higher ones at 5 to 8.
   */
  public static final int[] ids_f4 = {
    16842927, 
    16842948, 
    16843046, 
    16843047, 
    16843048, 
    2130903426, 
    2130903431, 
    2130903810, 
    2130903973
  };

  public static final int[] ids_g4 = {
    16842931, 
    16842996, 
    16842997, 
    16843137
  };

  public static final int[] ids_h4 = {
    2130903609, 
    2130903613
  };

  public static final int[] ids_k4 = {
    16843436, 
    16843437
  };

  public static final int[] ids_l4 = {
    2130903110, 
    2130903111, 
    2130903112, 
    2130903113
  };

  /**
   * Six consecutive higher-band values, 2130903756 to 2130903761, at positions 0 to 5.
   */
  public static final int[] ids_m4 = {
    2130903756, 
    2130903757, 
    2130903758, 
    2130903759, 
    2130903760, 
    2130903761
  };

  public static final int[] ids_n4 = {
    16843296, 
    16843916, 
    2130903981, 
    2130903982, 
    2130903983, 
    2130903984
  };

  /**
   * 22 entries: six lower-band values at 0 to 5, then sixteen higher ones at 6 to 21.
   */
  public static final int[] ids_u4 = {
    16842964, 
    16843191, 
    16843192, 
    16843193, 
    16843194, 
    16843237, 
    2130903117, 
    2130903118, 
    2130903354, 
    2130903459, 
    2130903597, 
    2130903599, 
    2130903600, 
    2130903601, 
    2130903603, 
    2130903604, 
    2130903940, 
    2130903957, 
    2130903965, 
    2130904021, 
    2130904022, 
    2130904167
  };

  public static final int[] ids_P4 = {
    16842766, 
    2130903202, 
    2130903955, 
    2130903987
  };

  /**
   * Ten entries: 16843277 at position 0, then nine higher values at 1 to 9.
   */
  public static final int[] ids_U4 = {
    16843277, 
    2130903410, 
    2130903411, 
    2130903412, 
    2130903413, 
    2130903874, 
    2130903929, 
    2130904226, 
    2130904227, 
    2130904228
  };

  public static final int[] ids_d5 = {
    16843191, 
    16843192, 
    16843193, 
    16843194, 
    2130903624, 
    2130903636, 
    2130903637, 
    2130903644, 
    2130903645, 
    2130903649
  };

  /**
   * 13 entries: 16843237 at 0, then twelve higher values at 1 to 12.
   */
  public static final int[] ids_o5 = {
    16843237, 
    2130903191, 
    2130903204, 
    2130903206, 
    2130903207, 
    2130903208, 
    2130903209, 
    2130903940, 
    2130903957, 
    2130903965, 
    2130904012, 
    2130904021, 
    2130904022
  };

  /**
   * Eleven entries. Both values of ids_R5 appear here, 2130903186 at position 5 and 2130904203 at
   * position 10, while they are positions 0 and 1 in ids_R5.
   */
  public static final int[] ids_z5 = {
    16843015, 
    2130903176, 
    2130903178, 
    2130903180, 
    2130903181, 
    2130903186, 
    2130903196, 
    2130903211, 
    2130903476, 
    2130903483, 
    2130904203
  };

  public static final int[] ids_K5 = {
    2130904013, 
    2130904014
  };

  public static final int[] ids_L5 = {
    2130903427, 
    2130903429, 
    2130903430, 
    2130903432, 
    2130903659
  };

  public static final int[] ids_R5 = {
    2130903186, 
    2130904203
  };

  public static final int[] ids_U5 = {
    2130903957, 
    2130903965
  };

  /**
   * Six higher-band values in two runs of three, 2130904131 to 2130904133 and 2130904185 to
   * 2130904187.
   */
  public static final int[] ids_X5 = {
    2130904131, 
    2130904132, 
    2130904133, 
    2130904185, 
    2130904186, 
    2130904187
  };

  /**
   * Differs from ids_i6 only in its first value. The other two entries keep the same positions, 1
   * and 2, in both arrays.
   */
  public static final int[] ids_e6 = {
    16843958, 
    16844159, 
    2130903730
  };

  public static final int[] ids_i6 = {
    16842804, 
    16844159, 
    2130903730
  };

  public static final int[] ids_m6 = {
    2130903239, 
    2130903652
  };

  public static final int[] ids_n6 = {
    2130903749, 
    2130903751, 
    2130903868, 
    2130904030, 
    2130904153
  };

  public static final int[] ids_t6 = {
    16842766, 
    16842960, 
    16843156, 
    16843230, 
    16843231, 
    16843232
  };

  /**
   * 23 entries: thirteen lower-band values at 0 to 12, then ten higher ones at 13 to 22.
   */
  public static final int[] ids_u6 = {
    16842754, 
    16842766, 
    16842960, 
    16843014, 
    16843156, 
    16843230, 
    16843231, 
    16843233, 
    16843234, 
    16843235, 
    16843236, 
    16843237, 
    16843375, 
    2130903053, 
    2130903073, 
    2130903075, 
    2130903088, 
    2130903330, 
    2130903603, 
    2130903604, 
    2130903876, 
    2130903971, 
    2130904175
  };

  /**
   * Nine entries: seven lower-band values at 0 to 6 and two higher ones at 7 and 8.
   */
  public static final int[] ids_v6 = {
    16842926, 
    16843052, 
    16843053, 
    16843054, 
    16843055, 
    16843056, 
    16843057, 
    2130903921, 
    2130904023
  };

  public static final int[] ids_w6 = {
    2130903820, 
    2130903821, 
    2130903822, 
    2130903823, 
    2130903824, 
    2130903825
  };

  public static final int[] ids_x6 = {
    2130903092, 
    2130903439, 
    2130903858, 
    2130903860, 
    2130903902, 
    2130904193
  };

  public static final int[] ids_y6 = {
    2130903879, 
    2130903882
  };

  public static final int[] ids_z6 = {
    2130903095, 
    2130903399, 
    2130903661, 
    2130903827, 
    2130903859, 
    2130903975
  };

  public static final int[] ids_A6 = {
    2130903414, 
    2130903662
  };

  public static final int[] ids_B6 = {
    2130904073, 
    2130904074, 
    2130904075
  };

  public static final int[] ids_C6 = {
    16843093, 
    16843097, 
    16843173, 
    2130903752, 
    2130903957
  };

  /**
   * 14 entries, all higher band, positions 0 to 13.
   */
  public static final int[] ids_I6 = {
    2130903117, 
    2130903459, 
    2130903622, 
    2130903623, 
    2130903628, 
    2130903629, 
    2130903633, 
    2130903634, 
    2130903635, 
    2130903647, 
    2130903648, 
    2130903649, 
    2130903657, 
    2130903811
  };

  public static final int[] ids_X6 = {
    2130903577, 
    2130903631, 
    2130903813, 
    2130903887, 
    2130903893
  };

  /**
   * 35 entries, positions 0 to 34: four lower-band values first, then 31 higher ones.
   */
  public static final int[] ids_d7 = {
    16842931, 
    16842964, 
    16842973, 
    16843039, 
    2130903154, 
    2130903429, 
    2130903430, 
    2130903450, 
    2130903459, 
    2130903577, 
    2130903623, 
    2130903625, 
    2130903627, 
    2130903628, 
    2130903629, 
    2130903630, 
    2130903635, 
    2130903636, 
    2130903637, 
    2130903638, 
    2130903639, 
    2130903640, 
    2130903641, 
    2130903642, 
    2130903646, 
    2130903649, 
    2130903650, 
    2130903811, 
    2130903957, 
    2130903965, 
    2130904024, 
    2130904025, 
    2130904026, 
    2130904027, 
    2130904176
  };

  public static final int[] ids_L7 = {
    2130903236, 
    2130904072
  };

  /**
   * Twelve higher-band values, positions 0 to 11.
   */
  public static final int[] ids_M7 = {
    2130903434, 
    2130903436, 
    2130903437, 
    2130903729, 
    2130903801, 
    2130903808, 
    2130903864, 
    2130903872, 
    2130903883, 
    2130904177, 
    2130904178, 
    2130904179
  };

  public static final int[] ids_N7 = {
    16843126, 
    16843465, 
    2130903884
  };

  public static final int[] ids_O7 = {
    2130904009
  };

  public static final int[] ids_P7 = {
    16842972, 
    16843551, 
    2130903700, 
    2130903859, 
    2130904208
  };

  public static final int[] ids_Q7 = {
    2130903784
  };

  public static final int[] ids_S7 = {
    2130903817, 
    2130904204
  };

  public static final int[] ids_V7 = {
    2130903886, 
    2130903892
  };

  /**
   * Twelve entries: three lower-band values at 0 to 2, then nine higher ones at 3 to 11.
   */
  public static final int[] ids_W7 = {
    16842948, 
    16842987, 
    16842993, 
    2130903514, 
    2130903515, 
    2130903516, 
    2130903517, 
    2130903518, 
    2130903663, 
    2130903939, 
    2130903993, 
    2130904000
  };

  public static final int[] ids_X7 = {
    2130903617
  };

  public static final int[] ids_Z7 = {
    2130903146
  };

  public static final int[] ids_b8 = {
    16842804, 
    16843087, 
    16843088, 
    2130903415, 
    2130903417, 
    2130903459, 
    2130903569, 
    2130903585, 
    2130903868, 
    2130904021, 
    2130904022, 
    2130904151
  };

  /**
   * 27 entries, positions 0 to 26: seven lower-band values at 0 to 6, then twenty higher ones.
   */
  public static final int[] ids_o8 = {
    16842804, 
    16842970, 
    16843039, 
    16843087, 
    16843088, 
    16843296, 
    16843364, 
    2130903090, 
    2130903091, 
    2130903101, 
    2130903241, 
    2130903322, 
    2130903416, 
    2130903574, 
    2130903577, 
    2130903585, 
    2130903605, 
    2130903660, 
    2130903925, 
    2130903926, 
    2130903948, 
    2130903949, 
    2130903950, 
    2130904028, 
    2130904037, 
    2130904202, 
    2130904209
  };

  /**
   * Ten higher-band values; 2130903354 is absent from the otherwise consecutive run, so positions
   * 5 to 9 hold 2130903355 to 2130903359.
   */
  public static final int[] ids_z8 = {
    2130903349, 
    2130903350, 
    2130903351, 
    2130903352, 
    2130903353, 
    2130903355, 
    2130903356, 
    2130903357, 
    2130903358, 
    2130903359
  };

  public static final int[] ids_K8 = {
    2130903337, 
    2130903338, 
    2130903339, 
    2130903340, 
    2130903341, 
    2130903342, 
    2130903343, 
    2130903957, 
    2130903965, 
    2130904021, 
    2130904022
  };

  /**
   * Eight entries: three lower-band values at 0 to 2 and five higher ones at 3 to 7.
   */
  public static final int[] ids_U8 = {
    16843039, 
    16843040, 
    16843840, 
    2130903117, 
    2130903141, 
    2130903348, 
    2130903957, 
    2130903965
  };

  /**
   * 25 entries, positions 0 to 24: five lower-band values, then twenty higher ones.
   */
  public static final int[] ids_a9 = {
    16842766, 
    16842788, 
    16843078, 
    16843486, 
    16843487, 
    2130903575, 
    2130903576, 
    2130903655, 
    2130903656, 
    2130903818, 
    2130904129, 
    2130904130, 
    2130904134, 
    2130904135, 
    2130904136, 
    2130904140, 
    2130904141, 
    2130904142, 
    2130904146, 
    2130904147, 
    2130904148, 
    2130904181, 
    2130904182, 
    2130904183, 
    2130904188
  };

  public static final int[] ids_z9 = {
    2130903990, 
    2130903991, 
    2130903992
  };

  /**
   * Ten entries: 16843039 at 0 and nine higher values at 1 to 9.
   */
  public static final int[] ids_A9 = {
    16843039, 
    2130903074, 
    2130903093, 
    2130903114, 
    2130903117, 
    2130903118, 
    2130903459, 
    2130903802, 
    2130903957, 
    2130903965
  };

  public static final int[] ids_L9 = {
    16842930, 
    16843126, 
    16843131, 
    16843362, 
    2130903916
  };

  public static final int[] ids_M9 = {
    16842960, 
    2130903328
  };

  public static final int[] ids_N9 = {
    16843036, 
    16843156, 
    16843157, 
    16843158, 
    16843532, 
    16843533
  };

  public static final int[] ids_O9 = {
    16843161
  };

  public static final int[] ids_P9 = {
    2130903418
  };

  /**
   * 14 entries: three lower-band values at 0 to 2, then eleven higher ones at 3 to 13.
   */
  public static final int[] ids_Q9 = {
    16843044, 
    16843045, 
    16843074, 
    2130903976, 
    2130903997, 
    2130904039, 
    2130904040, 
    2130904042, 
    2130904137, 
    2130904138, 
    2130904139, 
    2130904180, 
    2130904190, 
    2130904191
  };

  public static final int[] ids_R9 = {
    2130904203
  };

  public static final int[] ids_T9 = {
    16842754, 
    16842994, 
    16843087
  };

  /**
   * 27 higher-band values. They run consecutively from 2130904043 to 2130904064 at positions 0 to
   * 21, then skip 2130904065 and 2130904068, so 2130904071 ends up at position 26.
   */
  public static final int[] ids_U9 = {
    2130904043, 
    2130904044, 
    2130904045, 
    2130904046, 
    2130904047, 
    2130904048, 
    2130904049, 
    2130904050, 
    2130904051, 
    2130904052, 
    2130904053, 
    2130904054, 
    2130904055, 
    2130904056, 
    2130904057, 
    2130904058, 
    2130904059, 
    2130904060, 
    2130904061, 
    2130904062, 
    2130904063, 
    2130904064, 
    2130904066, 
    2130904067, 
    2130904069, 
    2130904070, 
    2130904071
  };

  /**
   * 16 entries: twelve lower-band values at 0 to 11 and four higher ones at 12 to 15.
   */
  public static final int[] ids_wa = {
    16842901, 
    16842902, 
    16842903, 
    16842904, 
    16842906, 
    16842907, 
    16843105, 
    16843106, 
    16843107, 
    16843108, 
    16843692, 
    16844165, 
    2130903556, 
    2130903566, 
    2130904076, 
    2130904125
  };

  public static final int[] ids_Ka = {
    2130904120
  };

  /**
   * 72 entries, positions 0 to 71, so 71, the largest index in the class, reads its last value,
   * 2130904036. The first seven entries come from the lower band.
   */
  public static final int[] ids_Ma = {
    16842766, 
    16842906, 
    16843039, 
    16843071, 
    16843088, 
    16843095, 
    16843098, 
    2130903159, 
    2130903160, 
    2130903161, 
    2130903162, 
    2130903163, 
    2130903164, 
    2130903165, 
    2130903166, 
    2130903167, 
    2130903168, 
    2130903169, 
    2130903360, 
    2130903361, 
    2130903362, 
    2130903363, 
    2130903364, 
    2130903365, 
    2130903465, 
    2130903466, 
    2130903467, 
    2130903468, 
    2130903469, 
    2130903470, 
    2130903471, 
    2130903472, 
    2130903477, 
    2130903478, 
    2130903479, 
    2130903480, 
    2130903481, 
    2130903482, 
    2130903484, 
    2130903485, 
    2130903488, 
    2130903579, 
    2130903580, 
    2130903581, 
    2130903582, 
    2130903588, 
    2130903589, 
    2130903590, 
    2130903591, 
    2130903897, 
    2130903898, 
    2130903899, 
    2130903900, 
    2130903901, 
    2130903910, 
    2130903911, 
    2130903912, 
    2130903918, 
    2130903919, 
    2130903920, 
    2130903957, 
    2130903965, 
    2130904002, 
    2130904003, 
    2130904004, 
    2130904005, 
    2130904006, 
    2130904007, 
    2130904008, 
    2130904034, 
    2130904035, 
    2130904036
  };

  public static final int[] ids_fc = {
    16842804, 
    2130903473, 
    2130903474
  };

  /**
   * 30 entries, positions 0 to 29: two lower-band values at 0 and 1, then 28 higher ones.
   */
  public static final int[] ids_jc = {
    16842927, 
    16843072, 
    2130903177, 
    2130903249, 
    2130903250, 
    2130903331, 
    2130903332, 
    2130903333, 
    2130903334, 
    2130903335, 
    2130903336, 
    2130903748, 
    2130903750, 
    2130903803, 
    2130903811, 
    2130903866, 
    2130903867, 
    2130903916, 
    2130904029, 
    2130904031, 
    2130904032, 
    2130904152, 
    2130904156, 
    2130904157, 
    2130904158, 
    2130904159, 
    2130904160, 
    2130904161, 
    2130904163, 
    2130904164
  };

  /**
   * Eight entries: seven lower-band values at 0 to 6, then 2130903117 at 7.
   */
  public static final int[] ids_kc = {
    16842804, 
    16842904, 
    16842965, 
    16842998, 
    16843071, 
    16843072, 
    16843087, 
    2130903117
  };

  /**
   * Eleven lower-band values: 16843552 to 16843560 consecutive at 0 to 8, then 16843770 and
   * 16843840 at 9 and 10.
   */
  public static final int[] ids_tc = {
    16843552, 
    16843553, 
    16843554, 
    16843555, 
    16843556, 
    16843557, 
    16843558, 
    16843559, 
    16843560, 
    16843770, 
    16843840
  };

  /**
   * Eleven entries: 16842960 at position 0, then ten higher values at 1 to 10.
   */
  public static final int[] ids_uc = {
    16842960, 
    2130903107, 
    2130903325, 
    2130903326, 
    2130903454, 
    2130903662, 
    2130903856, 
    2130903902, 
    2130904001, 
    2130904192, 
    2130904194
  };

  public static final int[] ids_vc = {
    2130903328, 
    2130903934, 
    2130903935, 
    2130903936, 
    2130903937
  };

  /**
   * Five entries: 16842752, the smallest value in the class, at position 0, then 16842970 and
   * three higher values.
   */
  public static final int[] ids_wc = {
    16842752, 
    16842970, 
    2130903888, 
    2130903891, 
    2130904127
  };

  public static final int[] ids_xc = {
    16842964, 
    2130903117, 
    2130903118
  };

  /**
   * Holds a single value, so only position 0 is readable.
   */
  public static final int[] ids_yc = {
    16842948
  };

  /**
   * The last array: three lower-band values at positions 0 to 2.
   */
  public static final int[] ids_zc = {
    16842960, 
    16842994, 
    16842995
  };
}
