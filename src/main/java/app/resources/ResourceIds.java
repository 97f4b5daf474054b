/*
 * Holds only data and no methods: int constants whose values run from 0 to 64, and int arrays
 * whose entries fall in one of two bands, 16842752 to 16844359 or 2130968578 to 2130969691. A
 * caller reads one entry by pairing an array with one of the small constants as its position, so a
 * small value means nothing alone. This class does not record which constant goes with which
 * array. The only code that runs here is the static initialization that builds the arrays, while
 * the int constants are copied into calling code when that code is compiled.
 */
package app.resources;

/**
 * Styleable attribute arrays and the index of each attribute within its array.
 */
public final class ResourceIds {
    /**
     * 0x19 is 25, so this is a valid position only in an array of at least 26 entries; a shorter
     * array throws ArrayIndexOutOfBoundsException. Because it is a static final int with a
     * constant initializer, every caller compiles the value in directly. Changing it here has no
     * effect on a caller until that caller is recompiled, and reading it never initializes this
     * class.
     */
    public static final int resId1 = 0x19;
    public static final int resId2 = 0x13;
    public static final int resId3 = 0x7;
    public static final int resId4 = 0xa;
    /**
     * 0x2e is 46 and needs an array of at least 47 entries. Only six arrays here are that long:
     * resIdGroup18, resIdGroup35, resIdGroup36, resIdGroup38, resIdGroup60 and resIdGroup120.
     * resIdGroup26, at 42 entries, is too short.
     */
    public static final int resId5 = 0x2e;
    public static final int resId6 = 0x1a;
    public static final int resId7 = 0x8;
    /**
     * Position 0 is the first entry and is valid in any non-empty array. resIdGroup4 is empty, so
     * even this index throws there.
     */
    public static final int resId8 = 0x0;
    public static final int resId9 = 0xc;
    public static final int resId10 = 0x2f;
    public static final int resId11 = 0x1b;
    /**
     * Has the same value as resId8, and many other constants also hold 0x0. Such repeats are not
     * clashes, because each value only has meaning with its own array. Merging equal constants
     * would change nothing at run time but would remove the name that ties a read to its array.
     */
    public static final int resId12 = 0x0;
    public static final int resId13 = 0x9;
    public static final int resId14 = 0x1;
    public static final int resId15 = 0xe;
    public static final int resId16 = 0x30;
    public static final int resId17 = 0x1c;
    public static final int resId18 = 0x1;
    public static final int resId19 = 0x2;
    public static final int resId20 = 0x31;
    public static final int resId21 = 0x1d;
    public static final int resId22 = 0x3;
    public static final int resId23 = 0x0;
    public static final int resId24 = 0x32;
    public static final int resId25 = 0x1e;
    public static final int resId26 = 0x0;
    public static final int resId27 = 0x4;
    public static final int resId28 = 0x33;
    public static final int resId29 = 0x1f;
    public static final int resId30 = 0x1;
    public static final int resId31 = 0x5;
    public static final int resId32 = 0x0;
    public static final int resId33 = 0x34;
    public static final int resId34 = 0x0;
    public static final int resId35 = 0x20;
    public static final int resId36 = 0x6;
    public static final int resId37 = 0x1;
    public static final int resId38 = 0x35;
    public static final int resId39 = 0x1;
    public static final int resId40 = 0x21;
    public static final int resId41 = 0x0;
    public static final int resId42 = 0x7;
    public static final int resId43 = 0x2;
    /**
     * 0x36 is 54. From here the high values jump to 0x39, and no constant in this class holds 0x37
     * or 0x38, so positions 55 and 56 of any array have no named index here.
     */
    public static final int resId44 = 0x36;
    public static final int resId45 = 0x2;
    public static final int resId46 = 0x22;
    public static final int resId47 = 0x1;
    public static final int resId48 = 0x8;
    public static final int resId49 = 0x3;
    /**
     * 0x39 is 57, which needs an array of at least 58 entries. resIdGroup120 (65 entries) and
     * resIdGroup60 (76 entries) both qualify, as do the three long arrays 35, 36 and 38 and
     * resIdGroup18.
     */
    public static final int resId50 = 0x39;
    public static final int resId51 = 0x3;
    public static final int resId52 = 0x23;
    public static final int resId53 = 0x0;
    public static final int resId54 = 0x9;
    public static final int resId55 = 0x4;
    public static final int resId56 = 0x3a;
    public static final int resId57 = 0x4;
    public static final int resId58 = 0x24;
    public static final int resId59 = 0x0;
    public static final int resId60 = 0x5;
    public static final int resId61 = 0x3b;
    public static final int resId62 = 0x5;
    public static final int resId63 = 0x25;
    public static final int resId64 = 0x0;
    public static final int resId65 = 0x1;
    public static final int resId66 = 0x0;
    public static final int resId67 = 0x6;
    public static final int resId68 = 0x3c;
    public static final int resId69 = 0x6;
    public static final int resId70 = 0x27;
    public static final int resId71 = 0x1;
    public static final int resId72 = 0x1;
    public static final int resId73 = 0x7;
    public static final int resId74 = 0x3d;
    public static final int resId75 = 0x7;
    public static final int resId76 = 0x28;
    public static final int resId77 = 0x2;
    public static final int resId78 = 0x0;
    public static final int resId79 = 0x2;
    public static final int resId80 = 0x8;
    public static final int resId81 = 0x3e;
    public static final int resId82 = 0x8;
    public static final int resId83 = 0x29;
    public static final int resId84 = 0x3;
    public static final int resId85 = 0x1;
    public static final int resId86 = 0x3;
    public static final int resId87 = 0x9;
    /**
     * 0x40 is 64, the largest index held by any constant here. resIdGroup120 has exactly 65
     * entries, so 64 is its last slot. Used with that array, this constant reads the final entry,
     * and adding or removing any entry before it there changes what is read.
     */
    public static final int resId88 = 0x3f;
    public static final int resId89 = 0x9;
    public static final int resId90 = 0x0;
    public static final int resId91 = 0x4;
    public static final int resId92 = 0x2;
    public static final int resId93 = 0x4;
    public static final int resId94 = 0xa;
    public static final int resId95 = 0x40;
    public static final int resId96 = 0xa;
    public static final int resId97 = 0x0;
    public static final int resId98 = 0x1;
    public static final int resId99 = 0x5;
    public static final int resId100 = 0x5;
    public static final int resId101 = 0xb;
    public static final int resId102 = 0xb;
    public static final int resId103 = 0x1;
    public static final int resId104 = 0x6;
    public static final int resId105 = 0x0;
    public static final int resId106 = 0x6;
    public static final int resId107 = 0xc;
    public static final int resId108 = 0x0;
    public static final int resId109 = 0xc;
    public static final int resId110 = 0x2;
    public static final int resId111 = 0x0;
    public static final int resId112 = 0x7;
    public static final int resId113 = 0x1;
    public static final int resId114 = 0x9;
    public static final int resId115 = 0xd;
    public static final int resId116 = 0x1;
    public static final int resId117 = 0xd;
    public static final int resId118 = 0x3;
    public static final int resId119 = 0x1;
    public static final int resId120 = 0x8;
    public static final int resId121 = 0x2;
    public static final int resId122 = 0xa;
    public static final int resId123 = 0xe;
    public static final int resId124 = 0x2;
    public static final int resId125 = 0xe;
    public static final int resId126 = 0x4;
    public static final int resId127 = 0x2;
    public static final int resId128 = 0x9;
    /**
     * 0xf is 15. resIdGroup118 has 16 entries, so 15 is its last position; 0x10 and above would
     * throw against it.
     */
    public static final int resId129 = 0xf;
    public static final int resId130 = 0xf;
    public static final int resId131 = 0x5;
    public static final int resId132 = 0x3;
    public static final int resId133 = 0xa;
    public static final int resId134 = 0x10;
    public static final int resId135 = 0x10;
    public static final int resId136 = 0x6;
    public static final int resId137 = 0x4;
    public static final int resId138 = 0xb;
    public static final int resId139 = 0x0;
    /**
     * 0x11 is 17 and needs 18 entries. For example, resIdGroup45 has 17 entries (positions 0 to
     * 16) and is one short for this index.
     */
    public static final int resId140 = 0x11;
    public static final int resId141 = 0x5;
    public static final int resId142 = 0xc;
    public static final int resId143 = 0x1;
    public static final int resId144 = 0x0;
    public static final int resId145 = 0x12;
    public static final int resId146 = 0x6;
    public static final int resId147 = 0xd;
    public static final int resId148 = 0x2;
    public static final int resId149 = 0x1;
    public static final int resId150 = 0x13;
    public static final int resId151 = 0x0;
    public static final int resId152 = 0x7;
    public static final int resId153 = 0xe;
    public static final int resId154 = 0x2;
    public static final int resId155 = 0x14;
    public static final int resId156 = 0x0;
    public static final int resId157 = 0x1;
    public static final int resId158 = 0x8;
    public static final int resId159 = 0xf;
    public static final int resId160 = 0x3;
    /**
     * 0x15 is 21. resIdGroup56 and resIdGroup58 both have 21 entries, so this is one past their
     * end, while 0x14 is their last slot.
     */
    public static final int resId161 = 0x15;
    public static final int resId162 = 0x1;
    public static final int resId163 = 0x9;
    public static final int resId164 = 0x10;
    public static final int resId165 = 0x4;
    public static final int resId166 = 0x16;
    public static final int resId167 = 0x2;
    public static final int resId168 = 0x0;
    public static final int resId169 = 0xa;
    public static final int resId170 = 0x13;
    public static final int resId171 = 0x5;
    public static final int resId172 = 0x17;
    public static final int resId173 = 0x3;
    public static final int resId174 = 0x1;
    public static final int resId175 = 0xb;
    public static final int resId176 = 0x14;
    public static final int resId177 = 0x6;
    public static final int resId178 = 0x18;
    public static final int resId179 = 0x4;
    public static final int resId180 = 0x2;
    public static final int resId181 = 0xc;
    public static final int resId182 = 0x7;
    public static final int resId183 = 0x19;
    public static final int resId184 = 0x5;
    public static final int resId185 = 0xf;
    public static final int resId186 = 0x0;
    public static final int resId187 = 0x1a;
    public static final int resId188 = 0x6;
    public static final int resId189 = 0x0;
    public static final int resId190 = 0x10;
    public static final int resId191 = 0x1;
    public static final int resId192 = 0x1b;
    public static final int resId193 = 0x7;
    public static final int resId194 = 0x1;
    public static final int resId195 = 0x2;
    public static final int resId196 = 0x1c;
    public static final int resId197 = 0x8;
    public static final int resId198 = 0x2;
    public static final int resId199 = 0x0;
    public static final int resId200 = 0x1d;
    public static final int resId201 = 0x9;
    /**
     * Index 3 needs four entries. Each four-entry array, such as resIdGroup12, resIdGroup14 or
     * resIdGroup15, reads its last entry at this position.
     */
    public static final int resId202 = 0x3;
    public static final int resId203 = 0x1;
    public static final int resId204 = 0x1e;
    public static final int resId205 = 0x0;
    public static final int resId206 = 0xa;
    public static final int resId207 = 0x4;
    public static final int resId208 = 0x0;
    public static final int resId209 = 0x2;
    public static final int resId210 = 0x1f;
    public static final int resId211 = 0x1;
    public static final int resId212 = 0xb;
    public static final int resId213 = 0x5;
    public static final int resId214 = 0x1;
    public static final int resId215 = 0x3;
    public static final int resId216 = 0x20;
    public static final int resId217 = 0x2;
    public static final int resId218 = 0xc;
    public static final int resId219 = 0x6;
    public static final int resId220 = 0x4;
    public static final int resId221 = 0x21;
    public static final int resId222 = 0x3;
    public static final int resId223 = 0xd;
    public static final int resId224 = 0x7;
    public static final int resId225 = 0x6;
    public static final int resId226 = 0x22;
    public static final int resId227 = 0x4;
    public static final int resId228 = 0xe;
    public static final int resId229 = 0x8;
    public static final int resId230 = 0x7;
    public static final int resId231 = 0x23;
    public static final int resId232 = 0x5;
    public static final int resId233 = 0xf;
    public static final int resId234 = 0x9;
    public static final int resId235 = 0x0;
    public static final int resId236 = 0x8;
    public static final int resId237 = 0x0;
    public static final int resId238 = 0x24;
    public static final int resId239 = 0x6;
    public static final int resId240 = 0x10;
    public static final int resId241 = 0xa;
    public static final int resId242 = 0x1;
    public static final int resId243 = 0x9;
    public static final int resId244 = 0x1;
    /**
     * 0x25 is 37 and needs 38 entries. resIdGroup26, with 42 entries, can serve it, but
     * resIdGroup122, with 30, cannot.
     */
    public static final int resId245 = 0x25;
    public static final int resId246 = 0x7;
    public static final int resId247 = 0x11;
    public static final int resId248 = 0xb;
    public static final int resId249 = 0x2;
    public static final int resId250 = 0x0;
    public static final int resId251 = 0x2;
    public static final int resId252 = 0x26;
    /**
     * 0x12 is 18. resIdGroup55 has 19 entries, so 18 is the last position it can be read at.
     */
    public static final int resId253 = 0x12;
    public static final int resId254 = 0xc;
    public static final int resId255 = 0x0;
    public static final int resId256 = 0x3;
    public static final int resId257 = 0x27;
    public static final int resId258 = 0x13;
    public static final int resId259 = 0xd;
    public static final int resId260 = 0x1;
    public static final int resId261 = 0x4;
    public static final int resId262 = 0x28;
    public static final int resId263 = 0x0;
    public static final int resId264 = 0x14;
    public static final int resId265 = 0xe;
    public static final int resId266 = 0x2;
    public static final int resId267 = 0x5;
    public static final int resId268 = 0x29;
    public static final int resId269 = 0x1;
    public static final int resId270 = 0x15;
    public static final int resId271 = 0xf;
    public static final int resId272 = 0x3;
    public static final int resId273 = 0x6;
    /**
     * 0x2a is 42, which needs 43 entries. resIdGroup26 holds exactly 42 (positions 0 to 41), so it
     * is one entry short. From here to the last constant, only the six arrays longer than 46
     * entries can take these values.
     */
    public static final int resId274 = 0x2a;
    public static final int resId275 = 0x16;
    public static final int resId276 = 0x10;
    public static final int resId277 = 0x4;
    public static final int resId278 = 0x7;
    public static final int resId279 = 0x2b;
    public static final int resId280 = 0x17;
    public static final int resId281 = 0x11;
    public static final int resId282 = 0x5;
    public static final int resId283 = 0x0;
    public static final int resId284 = 0x8;
    public static final int resId285 = 0x2c;
    public static final int resId286 = 0x18;
    public static final int resId287 = 0x12;
    public static final int resId288 = 0x6;
    public static final int resId289 = 0x9;
    /**
     * The last constant: 0x2d is 45, which needs at least 46 entries. The same six long arrays are
     * the only ones in range.
     */
    public static final int resId290 = 0x2d;
    /**
     * An array's order is part of its meaning, because each index constant selects a position.
     * Inserting, removing or reordering an entry moves every later entry and quietly changes what
     * any constant past that point reads. This array has 29 entries in ascending order, so
     * positions 0 to 28 (0x1c) are valid. The field is final but the array is not: it is one
     * shared object, and a write to an element through any reference is seen by every reader.
     */
    public static final int[] resIdGroup1 = { 2130968648, 2130968655, 2130968656, 2130968842, 2130968843,
        2130968844, 2130968845, 2130968846, 2130968847, 2130968886, 2130968904,
        2130968905, 2130968932, 2130969023, 2130969030, 2130969038, 2130969039,
        2130969042, 2130969061, 2130969091, 2130969220, 2130969310, 2130969361,
        2130969368, 2130969369, 2130969504, 2130969508, 2130969614, 2130969626};
    /**
     * Unlike the int constants, array fields are read at run time. The first access to any of them
     * initializes this class, which builds every array in declaration order. This array holds one
     * entry, readable only at position 0, and the same value opens resIdGroup40 and resIdGroup62.
     */
    public static final int[] resIdGroup2 = { 16842931};
    public static final int[] resIdGroup3 = { 16843071};
    /**
     * Zero-length array: every index, 0 included, throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs no iterations. It is still a non-null object, so length checks and
     * enhanced-for loops work on it without a null test.
     */
    public static final int[] resIdGroup4 = {};
    public static final int[] resIdGroup5 = { 2130968648, 2130968655, 2130968788, 2130969023,
        2130969508, 2130969626};
    public static final int[] resIdGroup6 = { 2130968953, 2130969067};
    public static final int[] resIdGroup7 = { 16842994, 2130968708, 2130968709, 2130969209, 2130969210,
        2130969306, 2130969453, 2130969465};
    /**
     * Holds the same six values in the same order as resIdGroup111, but each initializer creates
     * its own array. == between the two is false, Arrays.equals is true, and writing to one leaves
     * the other unchanged.
     */
    public static final int[] resIdGroup8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] resIdGroup9 = { 16842960, 16843161};
    public static final int[] resIdGroup10 = { 16843161, 16843849, 16843850, 16843851};
    public static final int[] resIdGroup11 = { 16842964, 16843919, 16844096, 2130968932, 2130968954,
        2130969199, 2130969200, 2130969498};
    public static final int[] resIdGroup12 = { 2130969492, 2130969493, 2130969495, 2130969496};
    public static final int[] resIdGroup13 = { 2130969195, 2130969196};
    public static final int[] resIdGroup14 = { 16843033, 2130969483, 2130969612, 2130969613};
    public static final int[] resIdGroup15 = { 16843074, 2130969607, 2130969608, 2130969609};
    public static final int[] resIdGroup16 = { 16842804, 16843117, 16843118, 16843119, 16843120,
        16843666, 16843667};
    public static final int[] resIdGroup17 = { 16842804, 2130968640, 2130968641, 2130968642, 2130968643,
        2130968644, 2130968916, 2130968917, 2130968918, 2130968919, 2130968921,
        2130968922, 2130968923, 2130968924, 2130968935, 2130968978, 2130969002,
        2130969011, 2130969116, 2130969202, 2130969549, 2130969583};
    /**
     * Two lower-band entries come first, then the rest rise steadily through the upper band. The
     * array is long enough that every index constant in this class, from 0 through 64, lands
     * inside it.
     */
    public static final int[] resIdGroup18 = { 16842839, 16842926, 2130968578, 2130968579, 2130968580,
        2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
        2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
        2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
        2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
        2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615,
        2130968618, 2130968619, 2130968620, 2130968621, 2130968639, 2130968683,
        2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968711,
        2130968712, 2130968737, 2130968746, 2130968796, 2130968797, 2130968798,
        2130968799, 2130968800, 2130968801, 2130968802, 2130968809, 2130968810,
        2130968817, 2130968857, 2130968901, 2130968902, 2130968903, 2130968909,
        2130968911, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931,
        2130969038, 2130969055, 2130969205, 2130969206, 2130969207, 2130969208,
        2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
        2130969217, 2130969218, 2130969219, 2130969335, 2130969336, 2130969337,
        2130969360, 2130969362, 2130969376, 2130969378, 2130969379, 2130969380,
        2130969410, 2130969411, 2130969412, 2130969413, 2130969475, 2130969476,
        2130969516, 2130969560, 2130969562, 2130969563, 2130969564, 2130969566,
        2130969567, 2130969568, 2130969569, 2130969577, 2130969578, 2130969628,
        2130969629, 2130969630, 2130969631, 2130969665, 2130969679, 2130969680,
        2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686,
        2130969687, 2130969688};
    public static final int[] resIdGroup19 = { 2130968649, 2130968659, 2130968661, 2130969040,
        2130969253, 2130969316, 2130969664};
    public static final int[] resIdGroup20 = { 16843065, 2130969028, 2130969062, 2130969267, 2130969443,
        2130969445, 2130969639, 2130969642, 2130969644};
    public static final int[] resIdGroup21 = { 2130968657, 2130968932, 2130968966, 2130968967, 2130968968,
        2130968969, 2130968970, 2130969031, 2130969328, 2130969330, 2130969331};
    public static final int[] resIdGroup22 = { 2130969086};
    public static final int[] resIdGroup23 = { 16843039, 16843840, 2130968657, 2130968670, 2130968671,
        2130968672, 2130968673, 2130968674, 2130968676, 2130968677, 2130968678,
        2130969017, 2130969328, 2130969330, 2130969331, 2130969334, 2130969417,
        2130969420};
    public static final int[] resIdGroup24 = { 2130968624};
    public static final int[] resIdGroup25 = { 16843071, 16843072, 2130968715, 2130968716, 2130968717,
        2130968719, 2130968720, 2130968721, 2130968848, 2130968849, 2130968851,
        2130968852, 2130968854};
    /**
     * 42 entries, ascending, so its valid positions are 0 to 41, that is, up to 0x29. Index
     * constants 0x2a and above would throw against it.
     */
    public static final int[] resIdGroup26 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
        16843237, 2130968740, 2130968741, 2130968744, 2130968745, 2130968747,
        2130968748, 2130968749, 2130968751, 2130968752, 2130968753, 2130968754,
        2130968755, 2130968756, 2130968757, 2130968762, 2130968763, 2130968764,
        2130968766, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785,
        2130968786, 2130968787, 2130968945, 2130969029, 2130969043, 2130969047,
        2130969393, 2130969417, 2130969420, 2130969450, 2130969579, 2130969588};
    public static final int[] resIdGroup27 = { 2130968739, 2130968758, 2130968759, 2130968760, 2130969414,
        2130969466, 2130969467};
    public static final int[] resIdGroup28 = { 2130969063, 2130969065, 2130969066};
    public static final int[] resIdGroup29 = { 2130968777, 2130968780};
    public static final int[] resIdGroup30 = { 2130968778, 2130969245, 2130969415};
    public static final int[] resIdGroup31 = { 2130968792, 2130968793, 2130968855, 2130968956, 2130968957,
        2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968965,
        2130969013, 2130969257, 2130969400, 2130969402, 2130969499, 2130969614,
        2130969616, 2130969617, 2130969627};
    public static final int[] resIdGroup32 = { 2130969125, 2130969126};
    /**
     * 16843173 is at position 0 both here and in resIdGroup52. resIdGroup52's second entry,
     * 16844052, does not appear here, so the two arrays agree only at index 0.
     */
    public static final int[] resIdGroup33 = { 16843173, 16843551, 16844359, 2130968625, 2130969112};
    public static final int[] resIdGroup34 = { 16843015, 2130968706, 2130968713, 2130968714};
    /**
     * Shares long runs of values with resIdGroup36, resIdGroup38 and resIdGroup60, but not their
     * positions. Its lower-band run is 27 entries long, so 2130968665 sits at position 29 here but
     * at position 9 in resIdGroup60. An index that is correct for one array cannot be reused for
     * another just because the value is present in both.
     */
    public static final int[] resIdGroup35 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
        16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968628, 2130968629, 2130968665, 2130968666, 2130968667, 2130968733,
        2130968837, 2130968838, 2130968915, 2130968982, 2130968983, 2130968984,
        2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990,
        2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997,
        2130968998, 2130968999, 2130969000, 2130969019, 2130969127, 2130969128,
        2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
        2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
        2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
        2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
        2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
        2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
        2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
        2130969171, 2130969172, 2130969174, 2130969175, 2130969179, 2130969180,
        2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969188,
        2130969198, 2130969300, 2130969301, 2130969343, 2130969350, 2130969358,
        2130969370, 2130969371, 2130969372, 2130969647, 2130969649, 2130969651,
        2130969670};
    /**
     * 16842965 through 16842969 sit at positions 1 to 5 here and appear in neither resIdGroup35
     * nor resIdGroup38. Every later value shared with those two therefore falls at a different
     * position in this array.
     */
    public static final int[] resIdGroup36 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
        16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001,
        16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700,
        16843701, 16843702, 16843840, 16844091, 16844092, 2130968665, 2130968666,
        2130968667, 2130968733, 2130968770, 2130968771, 2130968772, 2130968773,
        2130968774, 2130968834, 2130968837, 2130968838, 2130968982, 2130968983,
        2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989,
        2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996,
        2130968997, 2130968998, 2130968999, 2130969000, 2130969019, 2130969118,
        2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
        2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
        2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
        2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
        2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
        2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
        2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
        2130969169, 2130969170, 2130969171, 2130969172, 2130969174, 2130969175,
        2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
        2130969185, 2130969188, 2130969193, 2130969198};
    public static final int[] resIdGroup37 = { 2130968840, 2130969354};
    /**
     * 16843189 and 16843190, at positions 13 and 14, do not occur in resIdGroup35 and push later
     * shared values along. For example, 2130968665 is at position 29 in resIdGroup35 but at 31
     * here.
     */
    public static final int[] resIdGroup38 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
        16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
        16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
        16843770, 16843840, 2130968628, 2130968629, 2130968665, 2130968666,
        2130968667, 2130968733, 2130968833, 2130968837, 2130968838, 2130968900,
        2130968915, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986,
        2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992,
        2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999,
        2130969000, 2130969019, 2130969127, 2130969128, 2130969129, 2130969130,
        2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
        2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
        2130969143, 2130969144, 2130969146, 2130969147, 2130969148, 2130969149,
        2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
        2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
        2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
        2130969169, 2130969170, 2130969171, 2130969172, 2130969174, 2130969175,
        2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
        2130969185, 2130969188, 2130969198, 2130969300, 2130969301, 2130969343,
        2130969350, 2130969358, 2130969372, 2130969649, 2130969651};
    public static final int[] resIdGroup39 = { 2130969111, 2130969497};
    public static final int[] resIdGroup40 = { 16842931, 2130969122, 2130969123, 2130969124, 2130969173,
        2130969186, 2130969187};
    public static final int[] resIdGroup41 = { 2130968637, 2130968880, 2130968881, 2130968882, 2130968883,
        2130968884, 2130968885, 2130968887, 2130968888, 2130968889, 2130969265};
    public static final int[] resIdGroup42 = { 2130968635, 2130968636, 2130968662, 2130968795, 2130968920,
        2130969016, 2130969474, 2130969595};
    public static final int[] resIdGroup43 = { 2130968791, 2130968932, 2130968963, 2130969029, 2130969450,
        2130969463};
    public static final int[] resIdGroup44 = { 2130968668, 2130968669};
    public static final int[] resIdGroup45 = { 16842766, 2130968657, 2130968658, 2130968682, 2130968932,
        2130968945, 2130968971, 2130968972, 2130969029, 2130969041, 2130969255,
        2130969367, 2130969393, 2130969417, 2130969420, 2130969450, 2130969659};
    /**
     * Its single entry is also the first entry of resIdGroup44. Index 0 reads the same value from
     * both arrays, and index 1 exists only in resIdGroup44.
     */
    public static final int[] resIdGroup46 = { 2130968668};
    public static final int[] resIdGroup47 = { 2130969100, 2130969203};
    public static final int[] resIdGroup48 = { 2130969003, 2130969004, 2130969005, 2130969006, 2130969007,
        2130969008, 2130969009};
    public static final int[] resIdGroup49 = { 16844082, 16844083, 16844095, 16844143, 16844144,
        2130969001, 2130969010, 2130969011, 2130969012, 2130969656};
    public static final int[] resIdGroup50 = { 16843017, 16843264, 2130969014};
    public static final int[] resIdGroup51 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
        16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] resIdGroup52 = { 16843173, 16844052};
    public static final int[] resIdGroup53 = { 2130968627, 2130968679, 2130968699, 2130968856, 2130968877,
        2130969056, 2130969057, 2130969058, 2130969059, 2130969326, 2130969395,
        2130969396, 2130969397, 2130969672};
    public static final int[] resIdGroup54 = { 2130969328, 2130969330, 2130969331, 2130969334};
    public static final int[] resIdGroup55 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968879,
        2130969015, 2130969300, 2130969302, 2130969647, 2130969649, 2130969651};
    /**
     * The first 16 entries (positions 0 to 15) match resIdGroup58 exactly, but the tails differ.
     * Position 16 holds 2130969674 here and 2130969673 there, and position 20 holds 2130969678
     * here and 2130969677 there.
     */
    public static final int[] resIdGroup56 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
        16843559, 16843560, 16843770, 16843840, 2130968879, 2130969015, 2130969300,
        2130969302, 2130969649, 2130969651, 2130969674, 2130969675, 2130969676,
        2130969677, 2130969678};
    public static final int[] resIdGroup57 = { 2130968879, 2130968915, 2130969015, 2130969109, 2130969302,
        2130969343, 2130969345, 2130969346, 2130969347, 2130969348, 2130969468,
        2130969649};
    public static final int[] resIdGroup58 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
        16843559, 16843560, 16843770, 16843840, 2130968879, 2130969015, 2130969300,
        2130969302, 2130969649, 2130969651, 2130969673, 2130969674, 2130969675,
        2130969676, 2130969677};
    public static final int[] resIdGroup59 = { 2130969015, 2130969302, 2130969303, 2130969304, 2130969318,
        2130969320, 2130969321, 2130969653, 2130969654, 2130969655, 2130969667,
        2130969668, 2130969669};
    /**
     * 76 entries. Its lower-band run is only nine long, so the upper band starts at position 9
     * here, against position 27 in resIdGroup35.
     */
    public static final int[] resIdGroup60 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
        16843002, 16843701, 16843702, 2130968665, 2130968666, 2130968667,
        2130968733, 2130968837, 2130968838, 2130969019, 2130969127, 2130969128,
        2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
        2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
        2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
        2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
        2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
        2130969159, 2130969160, 2130969162, 2130969163, 2130969164, 2130969165,
        2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
        2130969172, 2130969174, 2130969175, 2130969179, 2130969180, 2130969181,
        2130969182, 2130969183, 2130969184, 2130969185, 2130969188, 2130969198,
        2130969254, 2130969259, 2130969266, 2130969270};
    public static final int[] resIdGroup61 = { 16842927, 16842948, 16843046, 16843047, 16843048,
        2130968905, 2130968910, 2130969260, 2130969449};
    public static final int[] resIdGroup62 = { 16842931, 16842996, 16842997, 16843137};
    public static final int[] resIdGroup63 = { 2130969060, 2130969064};
    public static final int[] resIdGroup64 = { 16843436, 16843437};
    public static final int[] resIdGroup65 = { 2130968650, 2130968651, 2130968652, 2130968653};
    public static final int[] resIdGroup66 = { 2130969222, 2130969223, 2130969224, 2130969225, 2130969226};
    public static final int[] resIdGroup67 = { 16843296};
    public static final int[] resIdGroup68 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
        2130968657, 2130968658, 2130968865, 2130968932, 2130969042, 2130969044,
        2130969045, 2130969046, 2130969048, 2130969049, 2130969393, 2130969417,
        2130969420, 2130969500, 2130969501};
    public static final int[] resIdGroup69 = { 2130968738, 2130969414, 2130969467};
    public static final int[] resIdGroup70 = { 16843277, 2130968890, 2130968891, 2130968892, 2130968893,
        2130969315, 2130969377, 2130969689, 2130969690, 2130969691};
    public static final int[] resIdGroup71 = { 16843191, 16843192, 16843193, 16843194, 2130969084,
        2130969093, 2130969094, 2130969101, 2130969102, 2130969106};
    public static final int[] resIdGroup72 = { 16843237, 2130968718, 2130968740, 2130968742, 2130968743,
        2130968744, 2130969393, 2130969417, 2130969420, 2130969494, 2130969500,
        2130969501};
    public static final int[] resIdGroup73 = { 2130968713, 2130969660};
    /**
     * Same two values as resIdGroup73, but a separate array object. The two compare unequal with
     * == and equal with Arrays.equals.
     */
    public static final int[] resIdGroup74 = { 2130968713, 2130969660};
    public static final int[] resIdGroup75 = { 2130969417, 2130969420};
    /**
     * Differs from resIdGroup77 only at position 0. Positions 1 and 2 hold the same two values in
     * both arrays.
     */
    public static final int[] resIdGroup76 = { 16843958, 16844159, 2130969202};
    public static final int[] resIdGroup77 = { 16842804, 16844159, 2130969202};
    public static final int[] resIdGroup78 = { 2130968779, 2130969110};
    public static final int[] resIdGroup79 = { 2130969309, 2130969505, 2130969615};
    public static final int[] resIdGroup80 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] resIdGroup81 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
        16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
        2130968591, 2130968611, 2130968613, 2130968626, 2130968841, 2130969048,
        2130969049, 2130969317, 2130969444, 2130969633};
    public static final int[] resIdGroup82 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
        16843057, 2130969366, 2130969502};
    public static final int[] resIdGroup83 = { 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
        2130969276};
    public static final int[] resIdGroup84 = { 2130968628, 2130968629, 2130968915, 2130969299, 2130969301,
        2130969343, 2130969370, 2130969371, 2130969372, 2130969649};
    public static final int[] resIdGroup85 = { 2130969319, 2130969322};
    public static final int[] resIdGroup86 = { 2130968633, 2130968878, 2130969118, 2130969277, 2130969300,
        2130969451};
    public static final int[] resIdGroup87 = { 2130968894, 2130969119};
    public static final int[] resIdGroup88 = { 2130969546, 2130969547, 2130969548};
    public static final int[] resIdGroup89 = { 2130968657, 2130968932, 2130969083, 2130969088, 2130969089,
        2130969092, 2130969104, 2130969105, 2130969106, 2130969115, 2130969261};
    public static final int[] resIdGroup90 = { 2130969022, 2130969262};
    public static final int[] resIdGroup91 = { 16842964, 16842973, 16843039, 2130968932, 2130969022,
        2130969083, 2130969085, 2130969087, 2130969088, 2130969089, 2130969090,
        2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
        2130969099, 2130969103, 2130969106, 2130969261, 2130969417, 2130969420};
    public static final int[] resIdGroup92 = { 2130968776, 2130969545};
    public static final int[] resIdGroup93 = { 2130968638, 2130968912, 2130968913, 2130968914, 2130969201,
        2130969250, 2130969258, 2130969305, 2130969313, 2130969324, 2130969394,
        2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969634,
        2130969635, 2130969636};
    public static final int[] resIdGroup94 = { 16843126, 16843465, 2130969325};
    public static final int[] resIdGroup95 = { 2130969491};
    public static final int[] resIdGroup96 = { 16842972, 16843551, 2130969161, 2130969300, 2130969670};
    public static final int[] resIdGroup97 = { 2130969245};
    public static final int[] resIdGroup98 = { 2130969268, 2130969663};
    public static final int[] resIdGroup99 = { 2130969327, 2130969333};
    public static final int[] resIdGroup100 = { 16842948, 16842987, 16842993, 2130968973, 2130968974,
        2130968975, 2130968976, 2130968977, 2130969120, 2130969392, 2130969473,
        2130969484};
    public static final int[] resIdGroup101 = { 2130969068};
    public static final int[] resIdGroup102 = { 2130968675};
    public static final int[] resIdGroup103 = { 16842970, 16843039, 16843296, 16843364, 2130968781,
        2130968832, 2130968895, 2130969018, 2130969050, 2130969117, 2130969373,
        2130969374, 2130969408, 2130969409, 2130969503, 2130969512, 2130969671};
    public static final int[] resIdGroup104 = { 2130968860, 2130968861, 2130968862, 2130968863, 2130968864,
        2130968866, 2130968867, 2130968868, 2130968869, 2130968870};
    public static final int[] resIdGroup105 = { 2130968848, 2130968849, 2130968850, 2130968851, 2130968852,
        2130968853, 2130968854, 2130969417, 2130969420, 2130969500, 2130969501};
    public static final int[] resIdGroup106 = { 16842766, 16842788, 16843078, 16843486, 16843487,
        2130969020, 2130969021, 2130969113, 2130969114, 2130969596, 2130969597,
        2130969598, 2130969599, 2130969600, 2130969604, 2130969605, 2130969606,
        2130969610, 2130969639, 2130969640, 2130969641, 2130969643};
    public static final int[] resIdGroup107 = { 2130969470, 2130969471, 2130969472};
    public static final int[] resIdGroup108 = { 16843039, 2130968612, 2130968630, 2130968654, 2130968657,
        2130968658, 2130968932, 2130969251};
    public static final int[] resIdGroup109 = { 16842930, 16843126, 16843131, 16843362, 2130969361};
    public static final int[] resIdGroup110 = { 16842960, 2130968839};
    public static final int[] resIdGroup111 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * One entry, 16843161, readable only at index 0. The same value is the last entry of
     * resIdGroup9 (position 1) and the first of resIdGroup10 (position 0).
     */
    public static final int[] resIdGroup112 = { 16843161};
    public static final int[] resIdGroup113 = { 2130968896};
    public static final int[] resIdGroup114 = { 16843044, 16843045, 16843074, 2130969452, 2130969477,
        2130969514, 2130969515, 2130969517, 2130969601, 2130969602, 2130969603,
        2130969638, 2130969645, 2130969646};
    public static final int[] resIdGroup115 = { 2130969660};
    public static final int[] resIdGroup116 = { 16842754, 16842994, 16843087};
    public static final int[] resIdGroup117 = { 2130969518, 2130969519, 2130969520, 2130969521, 2130969522,
        2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528,
        2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534,
        2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540,
        2130969542, 2130969543, 2130969544};
    public static final int[] resIdGroup118 = { 16842901, 16842902, 16842903, 16842904, 16842906,
        16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165,
        2130969002, 2130969011, 2130969549, 2130969583};
    public static final int[] resIdGroup119 = { 2130969581};
    /**
     * Exactly 65 entries: five lower-band values at positions 0 to 4, then the upper band up to
     * position 64. It is the shortest array that the largest index, 0x40, fits.
     */
    public static final int[] resIdGroup120 = { 16842766, 16842906, 16843039, 16843071, 16843088,
        2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693,
        2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968871,
        2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968937,
        2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968946,
        2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
        2130968955, 2130969024, 2130969025, 2130969026, 2130969027, 2130969034,
        2130969035, 2130969036, 2130969037, 2130969338, 2130969339, 2130969340,
        2130969341, 2130969342, 2130969351, 2130969352, 2130969353, 2130969363,
        2130969364, 2130969365, 2130969417, 2130969420, 2130969486, 2130969487,
        2130969488, 2130969489, 2130969490, 2130969509, 2130969510, 2130969511};
    public static final int[] resIdGroup121 = { 16842804, 2130968943, 2130968944};
    /**
     * 30 entries, so its valid positions are 0 to 29 (0x1d). 0x1e and every larger constant would
     * throw against it.
     */
    public static final int[] resIdGroup122 = { 16842927, 16843072, 2130968707, 2130968789, 2130968790,
        2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847,
        2130969220, 2130969221, 2130969252, 2130969261, 2130969307, 2130969308,
        2130969361, 2130969504, 2130969506, 2130969507, 2130969614, 2130969618,
        2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624,
        2130969625};
    public static final int[] resIdGroup123 = { 16842804, 16842965, 16842998, 16843071, 16843072,
        16843087, 2130968657};
    public static final int[] resIdGroup124 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843770, 16843840, 2130969647};
    public static final int[] resIdGroup125 = { 16842960, 2130968645, 2130968835, 2130968836, 2130968928,
        2130969119, 2130969297, 2130969343, 2130969485, 2130969648, 2130969650};
    public static final int[] resIdGroup126 = { 2130968839, 2130969386, 2130969387, 2130969388, 2130969389};
    /**
     * Five entries, positions 0 to 4, ascending, with its two lower-band values placed before its
     * three upper-band ones.
     */
    public static final int[] resIdGroup127 = { 16842752, 16842970, 2130969329, 2130969332, 2130969593};
    public static final int[] resIdGroup128 = { 16842964, 2130968657, 2130968658};
    /**
     * 16842948 is at position 0 here and in resIdGroup35, resIdGroup36, resIdGroup38, resIdGroup60
     * and resIdGroup100, but at position 1 in resIdGroup61.
     */
    public static final int[] resIdGroup129 = { 16842948};
    public static final int[] resIdGroup130 = { 16842960, 16842994, 16842995};
}
