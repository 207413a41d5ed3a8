/**
 * Holds named integer codes as compile-time constants, each name ending in the value it holds.
 * Together they cover every value from 0 to 131 exactly once, except that 0 has three names and
 * 131 has two. They are static final with constant initializers, so the values are inlined into
 * any class that uses them. A changed value only takes effect in classes compiled again against
 * this one.
 */
public final class ObjectCodes
{
     /**
      * OBJ_0, OBJ_0_B and OBJ_0_C all equal 0, so a comparison against any of them matches all
      * three, and a switch cannot list two of them as separate case labels.
      */
     public static final int OBJ_0 = 0;
     /**
      * The number in each name must stay in step with its value; if a value is renumbered, the
      * name has to change with it or it will state the wrong number.
      */
     public static final int OBJ_0_B = 0;
     public static final int OBJ_0_C = 0;
     /**
      * Declarations are not in numeric order (96 is followed by 29 and 21), so finding a value
      * means searching the whole list.
      */
     public static final int OBJ_96 = 96;
     public static final int OBJ_29 = 29;
     public static final int OBJ_21 = 21;
     public static final int OBJ_69 = 69;
     public static final int OBJ_120 = 120;
     public static final int OBJ_91 = 91;
     public static final int OBJ_5 = 5;
     public static final int OBJ_37 = 37;
     public static final int OBJ_22 = 22;
     public static final int OBJ_79 = 79;
     public static final int OBJ_15 = 15;
     public static final int OBJ_64 = 64;
     public static final int OBJ_54 = 54;
     public static final int OBJ_32 = 32;
     public static final int OBJ_100 = 100;
     public static final int OBJ_40 = 40;
     public static final int OBJ_2 = 2;
     public static final int OBJ_35 = 35;
     public static final int OBJ_71 = 71;
     public static final int OBJ_123 = 123;
     public static final int OBJ_95 = 95;
     public static final int OBJ_52 = 52;
     public static final int OBJ_117 = 117;
     public static final int OBJ_75 = 75;
     public static final int OBJ_7 = 7;
     public static final int OBJ_39 = 39;
     public static final int OBJ_1 = 1;
     public static final int OBJ_20 = 20;
     public static final int OBJ_99 = 99;
     public static final int OBJ_126 = 126;
     public static final int OBJ_14 = 14;
     public static final int OBJ_97 = 97;
     public static final int OBJ_56 = 56;
     public static final int OBJ_85 = 85;
     public static final int OBJ_66 = 66;
     public static final int OBJ_47 = 47;
     public static final int OBJ_61 = 61;
     public static final int OBJ_60 = 60;
     public static final int OBJ_103 = 103;
     public static final int OBJ_33 = 33;
     public static final int OBJ_110 = 110;
     public static final int OBJ_68 = 68;
     public static final int OBJ_78 = 78;
     public static final int OBJ_86 = 86;
     public static final int OBJ_11 = 11;
     public static final int OBJ_82 = 82;
     public static final int OBJ_118 = 118;
     public static final int OBJ_44 = 44;
     public static final int OBJ_30 = 30;
     public static final int OBJ_119 = 119;
     public static final int OBJ_41 = 41;
     public static final int OBJ_101 = 101;
     public static final int OBJ_127 = 127;
     public static final int OBJ_73 = 73;
     public static final int OBJ_3 = 3;
     public static final int OBJ_53 = 53;
     public static final int OBJ_104 = 104;
     public static final int OBJ_45 = 45;
     public static final int OBJ_89 = 89;
     public static final int OBJ_50 = 50;
     /**
      * 130 and 131 are the largest values and none is above 131, so a table indexed by these codes
      * needs 132 slots.
      */
     public static final int OBJ_130 = 130;
     public static final int OBJ_76 = 76;
     public static final int OBJ_19 = 19;
     public static final int OBJ_34 = 34;
     public static final int OBJ_4 = 4;
     public static final int OBJ_58 = 58;
     public static final int OBJ_114 = 114;
     public static final int OBJ_63 = 63;
     public static final int OBJ_46 = 46;
     public static final int OBJ_62 = 62;
     public static final int OBJ_13 = 13;
     public static final int OBJ_84 = 84;
     public static final int OBJ_113 = 113;
     public static final int OBJ_38 = 38;
     public static final int OBJ_93 = 93;
     public static final int OBJ_74 = 74;
     public static final int OBJ_10 = 10;
     public static final int OBJ_36 = 36;
     public static final int OBJ_105 = 105;
     public static final int OBJ_94 = 94;
     public static final int OBJ_116 = 116;
     public static final int OBJ_112 = 112;
     public static final int OBJ_88 = 88;
     public static final int OBJ_9 = 9;
     public static final int OBJ_87 = 87;
     public static final int OBJ_25 = 25;
     public static final int OBJ_6 = 6;
     public static final int OBJ_48 = 48;
     public static final int OBJ_18 = 18;
     public static final int OBJ_90 = 90;
     public static final int OBJ_121 = 121;
     public static final int OBJ_55 = 55;
     public static final int OBJ_12 = 12;
     public static final int OBJ_115 = 115;
     public static final int OBJ_77 = 77;
     public static final int OBJ_42 = 42;
     public static final int OBJ_102 = 102;
     public static final int OBJ_128 = 128;
     public static final int OBJ_24 = 24;
     public static final int OBJ_8 = 8;
     public static final int OBJ_129 = 129;
     public static final int OBJ_122 = 122;
     public static final int OBJ_108 = 108;
     public static final int OBJ_27 = 27;
     public static final int OBJ_67 = 67;
     public static final int OBJ_72 = 72;
     public static final int OBJ_59 = 59;
     public static final int OBJ_81 = 81;
     public static final int OBJ_124 = 124;
     public static final int OBJ_49 = 49;
     public static final int OBJ_43 = 43;
     public static final int OBJ_98 = 98;
     /**
      * Like OBJ_0_B, this is a second name for a value that already has one, so OBJ_131_B and
      * OBJ_131 cannot be told apart at run time.
      */
     public static final int OBJ_131_B = 131;
     public static final int OBJ_131 = 131;
     public static final int OBJ_16 = 16;
     public static final int OBJ_125 = 125;
     public static final int OBJ_23 = 23;
     public static final int OBJ_17 = 17;
     public static final int OBJ_31 = 31;
     public static final int OBJ_107 = 107;
     public static final int OBJ_26 = 26;
     public static final int OBJ_83 = 83;
     public static final int OBJ_28 = 28;
     public static final int OBJ_57 = 57;
     public static final int OBJ_70 = 70;
     public static final int OBJ_106 = 106;
     public static final int OBJ_80 = 80;
     public static final int OBJ_109 = 109;
     public static final int OBJ_51 = 51;
     public static final int OBJ_92 = 92;
     public static final int OBJ_65 = 65;
     /**
      * Every code is a non-negative int, so -1 or any other negative number can never collide with
      * one of them.
      */
     public static final int OBJ_111 = 111;
}
