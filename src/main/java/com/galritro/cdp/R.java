package com.galritro.cdp;

/**
 * Generated resource IDs for the cdp dimension values and the app name.
 */
public final class R {

  /** Private empty constructor. */
  private R() {}

  /** Dimension resource IDs. */
  public static final class dimen {

    /** Private empty constructor. */
    private dimen() {}

    /** Resource ID. */
    public static final int _100cdp = 0x7f070000;
    /** Resource ID. */
    public static final int _101cdp = 0x7f070001;
    /** Resource ID. */
    public static final int _102cdp = 0x7f070002;
    /** Resource ID. */
    public static final int _103cdp = 0x7f070003;
    /** Resource ID. */
    public static final int _104cdp = 0x7f070004;
    /** Resource ID. */
    public static final int _105cdp = 0x7f070005;
    /** Resource ID. */
    public static final int _106cdp = 0x7f070006;
    /** Resource ID. */
    public static final int _107cdp = 0x7f070007;
    /** Resource ID. */
    public static final int _108cdp = 0x7f070008;
    /** Resource ID. */
    public static final int _109cdp = 0x7f070009;
    /** Resource ID. */
    public static final int _10cdp = 0x7f07000a;
    /** Resource ID. */
    public static final int _110cdp = 0x7f07000b;
    /** Resource ID. */
    public static final int _111cdp = 0x7f07000c;
    /** Resource ID. */
    public static final int _112cdp = 0x7f07000d;
    /** Resource ID. */
    public static final int _113cdp = 0x7f07000e;
    /** Resource ID. */
    public static final int _114cdp = 0x7f07000f;
    /** Resource ID. */
    public static final int _115cdp = 0x7f070010;
    /** Resource ID. */
    public static final int _116cdp = 0x7f070011;
    /** Resource ID. */
    public static final int _117cdp = 0x7f070012;
    /** Resource ID. */
    public static final int _118cdp = 0x7f070013;
    /** Resource ID. */
    public static final int _119cdp = 0x7f070014;
    /** Resource ID. */
    public static final int _11cdp = 0x7f070015;
    /** Resource ID. */
    public static final int _120cdp = 0x7f070016;
    /** Resource ID. */
    public static final int _121cdp = 0x7f070017;
    /** Resource ID. */
    public static final int _122cdp = 0x7f070018;
    /** Resource ID. */
    public static final int _123cdp = 0x7f070019;
    /** Resource ID. */
    public static final int _124cdp = 0x7f07001a;
    /** Resource ID. */
    public static final int _125cdp = 0x7f07001b;
    /** Resource ID. */
    public static final int _126cdp = 0x7f07001c;
    /** Resource ID. */
    public static final int _127cdp = 0x7f07001d;
    /** Resource ID. */
    public static final int _128cdp = 0x7f07001e;
    /** Resource ID. */
    public static final int _129cdp = 0x7f07001f;
    /** Resource ID. */
    public static final int _12cdp = 0x7f070020;
    /** Resource ID. */
    public static final int _130cdp = 0x7f070021;
    /** Resource ID. */
    public static final int _131cdp = 0x7f070022;
    /** Resource ID. */
    public static final int _132cdp = 0x7f070023;
    /** Resource ID. */
    public static final int _133cdp = 0x7f070024;
    /** Resource ID. */
    public static final int _134cdp = 0x7f070025;
    /** Resource ID. */
    public static final int _135cdp = 0x7f070026;
    /** Resource ID. */
    public static final int _136cdp = 0x7f070027;
    /** Resource ID. */
    public static final int _137cdp = 0x7f070028;
    /** Resource ID. */
    public static final int _138cdp = 0x7f070029;
    /** Resource ID. */
    public static final int _139cdp = 0x7f07002a;
    /** Resource ID. */
    public static final int _13cdp = 0x7f07002b;
    /** Resource ID. */
    public static final int _140cdp = 0x7f07002c;
    /** Resource ID. */
    public static final int _141cdp = 0x7f07002d;
    /** Resource ID. */
    public static final int _142cdp = 0x7f07002e;
    /** Resource ID. */
    public static final int _143cdp = 0x7f07002f;
    /** Resource ID. */
    public static final int _144cdp = 0x7f070030;
    /** Resource ID. */
    public static final int _145cdp = 0x7f070031;
    /** Resource ID. */
    public static final int _146cdp = 0x7f070032;
    /** Resource ID. */
    public static final int _147cdp = 0x7f070033;
    /** Resource ID. */
    public static final int _148cdp = 0x7f070034;
    /** Resource ID. */
    public static final int _149cdp = 0x7f070035;
    /** Resource ID. */
    public static final int _14cdp = 0x7f070036;
    /** Resource ID. */
    public static final int _150cdp = 0x7f070037;
    /** Resource ID. */
    public static final int _151cdp = 0x7f070038;
    /** Resource ID. */
    public static final int _152cdp = 0x7f070039;
    /** Resource ID. */
    public static final int _153cdp = 0x7f07003a;
    /** Resource ID. */
    public static final int _154cdp = 0x7f07003b;
    /** Resource ID. */
    public static final int _155cdp = 0x7f07003c;
    /** Resource ID. */
    public static final int _156cdp = 0x7f07003d;
    /** Resource ID. */
    public static final int _157cdp = 0x7f07003e;
    /** Resource ID. */
    public static final int _158cdp = 0x7f07003f;
    /** Resource ID. */
    public static final int _159cdp = 0x7f070040;
    /** Resource ID. */
    public static final int _15cdp = 0x7f070041;
    /** Resource ID. */
    public static final int _160cdp = 0x7f070042;
    /** Resource ID. */
    public static final int _161cdp = 0x7f070043;
    /** Resource ID. */
    public static final int _162cdp = 0x7f070044;
    /** Resource ID. */
    public static final int _163cdp = 0x7f070045;
    /** Resource ID. */
    public static final int _164cdp = 0x7f070046;
    /** Resource ID. */
    public static final int _165cdp = 0x7f070047;
    /** Resource ID. */
    public static final int _166cdp = 0x7f070048;
    /** Resource ID. */
    public static final int _167cdp = 0x7f070049;
    /** Resource ID. */
    public static final int _168cdp = 0x7f07004a;
    /** Resource ID. */
    public static final int _169cdp = 0x7f07004b;
    /** Resource ID. */
    public static final int _16cdp = 0x7f07004c;
    /** Resource ID. */
    public static final int _170cdp = 0x7f07004d;
    /** Resource ID. */
    public static final int _171cdp = 0x7f07004e;
    /** Resource ID. */
    public static final int _172cdp = 0x7f07004f;
    /** Resource ID. */
    public static final int _173cdp = 0x7f070050;
    /** Resource ID. */
    public static final int _174cdp = 0x7f070051;
    /** Resource ID. */
    public static final int _175cdp = 0x7f070052;
    /** Resource ID. */
    public static final int _176cdp = 0x7f070053;
    /** Resource ID. */
    public static final int _177cdp = 0x7f070054;
    /** Resource ID. */
    public static final int _178cdp = 0x7f070055;
    /** Resource ID. */
    public static final int _179cdp = 0x7f070056;
    /** Resource ID. */
    public static final int _17cdp = 0x7f070057;
    /** Resource ID. */
    public static final int _180cdp = 0x7f070058;
    /** Resource ID. */
    public static final int _181cdp = 0x7f070059;
    /** Resource ID. */
    public static final int _182cdp = 0x7f07005a;
    /** Resource ID. */
    public static final int _183cdp = 0x7f07005b;
    /** Resource ID. */
    public static final int _184cdp = 0x7f07005c;
    /** Resource ID. */
    public static final int _185cdp = 0x7f07005d;
    /** Resource ID. */
    public static final int _186cdp = 0x7f07005e;
    /** Resource ID. */
    public static final int _187cdp = 0x7f07005f;
    /** Resource ID. */
    public static final int _188cdp = 0x7f070060;
    /** Resource ID. */
    public static final int _189cdp = 0x7f070061;
    /** Resource ID. */
    public static final int _18cdp = 0x7f070062;
    /** Resource ID. */
    public static final int _190cdp = 0x7f070063;
    /** Resource ID. */
    public static final int _191cdp = 0x7f070064;
    /** Resource ID. */
    public static final int _192cdp = 0x7f070065;
    /** Resource ID. */
    public static final int _193cdp = 0x7f070066;
    /** Resource ID. */
    public static final int _194cdp = 0x7f070067;
    /** Resource ID. */
    public static final int _195cdp = 0x7f070068;
    /** Resource ID. */
    public static final int _196cdp = 0x7f070069;
    /** Resource ID. */
    public static final int _197cdp = 0x7f07006a;
    /** Resource ID. */
    public static final int _198cdp = 0x7f07006b;
    /** Resource ID. */
    public static final int _199cdp = 0x7f07006c;
    /** Resource ID. */
    public static final int _19cdp = 0x7f07006d;
    /** Resource ID. */
    public static final int _1cdp = 0x7f07006e;
    /** Resource ID. */
    public static final int _200cdp = 0x7f07006f;
    /** Resource ID. */
    public static final int _201cdp = 0x7f070070;
    /** Resource ID. */
    public static final int _202cdp = 0x7f070071;
    /** Resource ID. */
    public static final int _203cdp = 0x7f070072;
    /** Resource ID. */
    public static final int _204cdp = 0x7f070073;
    /** Resource ID. */
    public static final int _205cdp = 0x7f070074;
    /** Resource ID. */
    public static final int _206cdp = 0x7f070075;
    /** Resource ID. */
    public static final int _207cdp = 0x7f070076;
    /** Resource ID. */
    public static final int _208cdp = 0x7f070077;
    /** Resource ID. */
    public static final int _209cdp = 0x7f070078;
    /** Resource ID. */
    public static final int _20cdp = 0x7f070079;
    /** Resource ID. */
    public static final int _210cdp = 0x7f07007a;
    /** Resource ID. */
    public static final int _211cdp = 0x7f07007b;
    /** Resource ID. */
    public static final int _212cdp = 0x7f07007c;
    /** Resource ID. */
    public static final int _213cdp = 0x7f07007d;
    /** Resource ID. */
    public static final int _214cdp = 0x7f07007e;
    /** Resource ID. */
    public static final int _215cdp = 0x7f07007f;
    /** Resource ID. */
    public static final int _216cdp = 0x7f070080;
    /** Resource ID. */
    public static final int _217cdp = 0x7f070081;
    /** Resource ID. */
    public static final int _218cdp = 0x7f070082;
    /** Resource ID. */
    public static final int _219cdp = 0x7f070083;
    /** Resource ID. */
    public static final int _21cdp = 0x7f070084;
    /** Resource ID. */
    public static final int _220cdp = 0x7f070085;
    /** Resource ID. */
    public static final int _221cdp = 0x7f070086;
    /** Resource ID. */
    public static final int _222cdp = 0x7f070087;
    /** Resource ID. */
    public static final int _223cdp = 0x7f070088;
    /** Resource ID. */
    public static final int _224cdp = 0x7f070089;
    /** Resource ID. */
    public static final int _225cdp = 0x7f07008a;
    /** Resource ID. */
    public static final int _226cdp = 0x7f07008b;
    /** Resource ID. */
    public static final int _227cdp = 0x7f07008c;
    /** Resource ID. */
    public static final int _228cdp = 0x7f07008d;
    /** Resource ID. */
    public static final int _229cdp = 0x7f07008e;
    /** Resource ID. */
    public static final int _22cdp = 0x7f07008f;
    /** Resource ID. */
    public static final int _230cdp = 0x7f070090;
    /** Resource ID. */
    public static final int _231cdp = 0x7f070091;
    /** Resource ID. */
    public static final int _232cdp = 0x7f070092;
    /** Resource ID. */
    public static final int _233cdp = 0x7f070093;
    /** Resource ID. */
    public static final int _234cdp = 0x7f070094;
    /** Resource ID. */
    public static final int _235cdp = 0x7f070095;
    /** Resource ID. */
    public static final int _236cdp = 0x7f070096;
    /** Resource ID. */
    public static final int _237cdp = 0x7f070097;
    /** Resource ID. */
    public static final int _238cdp = 0x7f070098;
    /** Resource ID. */
    public static final int _239cdp = 0x7f070099;
    /** Resource ID. */
    public static final int _23cdp = 0x7f07009a;
    /** Resource ID. */
    public static final int _240cdp = 0x7f07009b;
    /** Resource ID. */
    public static final int _241cdp = 0x7f07009c;
    /** Resource ID. */
    public static final int _242cdp = 0x7f07009d;
    /** Resource ID. */
    public static final int _243cdp = 0x7f07009e;
    /** Resource ID. */
    public static final int _244cdp = 0x7f07009f;
    /** Resource ID. */
    public static final int _245cdp = 0x7f0700a0;
    /** Resource ID. */
    public static final int _246cdp = 0x7f0700a1;
    /** Resource ID. */
    public static final int _247cdp = 0x7f0700a2;
    /** Resource ID. */
    public static final int _248cdp = 0x7f0700a3;
    /** Resource ID. */
    public static final int _249cdp = 0x7f0700a4;
    /** Resource ID. */
    public static final int _24cdp = 0x7f0700a5;
    /** Resource ID. */
    public static final int _250cdp = 0x7f0700a6;
    /** Resource ID. */
    public static final int _251cdp = 0x7f0700a7;
    /** Resource ID. */
    public static final int _252cdp = 0x7f0700a8;
    /** Resource ID. */
    public static final int _253cdp = 0x7f0700a9;
    /** Resource ID. */
    public static final int _254cdp = 0x7f0700aa;
    /** Resource ID. */
    public static final int _255cdp = 0x7f0700ab;
    /** Resource ID. */
    public static final int _256cdp = 0x7f0700ac;
    /** Resource ID. */
    public static final int _257cdp = 0x7f0700ad;
    /** Resource ID. */
    public static final int _258cdp = 0x7f0700ae;
    /** Resource ID. */
    public static final int _259cdp = 0x7f0700af;
    /** Resource ID. */
    public static final int _25cdp = 0x7f0700b0;
    /** Resource ID. */
    public static final int _260cdp = 0x7f0700b1;
    /** Resource ID. */
    public static final int _261cdp = 0x7f0700b2;
    /** Resource ID. */
    public static final int _262cdp = 0x7f0700b3;
    /** Resource ID. */
    public static final int _263cdp = 0x7f0700b4;
    /** Resource ID. */
    public static final int _264cdp = 0x7f0700b5;
    /** Resource ID. */
    public static final int _265cdp = 0x7f0700b6;
    /** Resource ID. */
    public static final int _266cdp = 0x7f0700b7;
    /** Resource ID. */
    public static final int _267cdp = 0x7f0700b8;
    /** Resource ID. */
    public static final int _268cdp = 0x7f0700b9;
    /** Resource ID. */
    public static final int _269cdp = 0x7f0700ba;
    /** Resource ID. */
    public static final int _26cdp = 0x7f0700bb;
    /** Resource ID. */
    public static final int _270cdp = 0x7f0700bc;
    /** Resource ID. */
    public static final int _271cdp = 0x7f0700bd;
    /** Resource ID. */
    public static final int _272cdp = 0x7f0700be;
    /** Resource ID. */
    public static final int _273cdp = 0x7f0700bf;
    /** Resource ID. */
    public static final int _274cdp = 0x7f0700c0;
    /** Resource ID. */
    public static final int _275cdp = 0x7f0700c1;
    /** Resource ID. */
    public static final int _276cdp = 0x7f0700c2;
    /** Resource ID. */
    public static final int _277cdp = 0x7f0700c3;
    /** Resource ID. */
    public static final int _278cdp = 0x7f0700c4;
    /** Resource ID. */
    public static final int _279cdp = 0x7f0700c5;
    /** Resource ID. */
    public static final int _27cdp = 0x7f0700c6;
    /** Resource ID. */
    public static final int _280cdp = 0x7f0700c7;
    /** Resource ID. */
    public static final int _281cdp = 0x7f0700c8;
    /** Resource ID. */
    public static final int _282cdp = 0x7f0700c9;
    /** Resource ID. */
    public static final int _283cdp = 0x7f0700ca;
    /** Resource ID. */
    public static final int _284cdp = 0x7f0700cb;
    /** Resource ID. */
    public static final int _285cdp = 0x7f0700cc;
    /** Resource ID. */
    public static final int _286cdp = 0x7f0700cd;
    /** Resource ID. */
    public static final int _287cdp = 0x7f0700ce;
    /** Resource ID. */
    public static final int _288cdp = 0x7f0700cf;
    /** Resource ID. */
    public static final int _289cdp = 0x7f0700d0;
    /** Resource ID. */
    public static final int _28cdp = 0x7f0700d1;
    /** Resource ID. */
    public static final int _290cdp = 0x7f0700d2;
    /** Resource ID. */
    public static final int _291cdp = 0x7f0700d3;
    /** Resource ID. */
    public static final int _292cdp = 0x7f0700d4;
    /** Resource ID. */
    public static final int _293cdp = 0x7f0700d5;
    /** Resource ID. */
    public static final int _294cdp = 0x7f0700d6;
    /** Resource ID. */
    public static final int _295cdp = 0x7f0700d7;
    /** Resource ID. */
    public static final int _296cdp = 0x7f0700d8;
    /** Resource ID. */
    public static final int _297cdp = 0x7f0700d9;
    /** Resource ID. */
    public static final int _298cdp = 0x7f0700da;
    /** Resource ID. */
    public static final int _299cdp = 0x7f0700db;
    /** Resource ID. */
    public static final int _29cdp = 0x7f0700dc;
    /** Resource ID. */
    public static final int _2cdp = 0x7f0700dd;
    /** Resource ID. */
    public static final int _300cdp = 0x7f0700de;
    /** Resource ID. */
    public static final int _30cdp = 0x7f0700df;
    /** Resource ID. */
    public static final int _31cdp = 0x7f0700e0;
    /** Resource ID. */
    public static final int _32cdp = 0x7f0700e1;
    /** Resource ID. */
    public static final int _33cdp = 0x7f0700e2;
    /** Resource ID. */
    public static final int _34cdp = 0x7f0700e3;
    /** Resource ID. */
    public static final int _35cdp = 0x7f0700e4;
    /** Resource ID. */
    public static final int _36cdp = 0x7f0700e5;
    /** Resource ID. */
    public static final int _37cdp = 0x7f0700e6;
    /** Resource ID. */
    public static final int _38cdp = 0x7f0700e7;
    /** Resource ID. */
    public static final int _39cdp = 0x7f0700e8;
    /** Resource ID. */
    public static final int _3cdp = 0x7f0700e9;
    /** Resource ID. */
    public static final int _40cdp = 0x7f0700ea;
    /** Resource ID. */
    public static final int _41cdp = 0x7f0700eb;
    /** Resource ID. */
    public static final int _42cdp = 0x7f0700ec;
    /** Resource ID. */
    public static final int _43cdp = 0x7f0700ed;
    /** Resource ID. */
    public static final int _44cdp = 0x7f0700ee;
    /** Resource ID. */
    public static final int _45cdp = 0x7f0700ef;
    /** Resource ID. */
    public static final int _46cdp = 0x7f0700f0;
    /** Resource ID. */
    public static final int _47cdp = 0x7f0700f1;
    /** Resource ID. */
    public static final int _48cdp = 0x7f0700f2;
    /** Resource ID. */
    public static final int _49cdp = 0x7f0700f3;
    /** Resource ID. */
    public static final int _4cdp = 0x7f0700f4;
    /** Resource ID. */
    public static final int _50cdp = 0x7f0700f5;
    /** Resource ID. */
    public static final int _51cdp = 0x7f0700f6;
    /** Resource ID. */
    public static final int _52cdp = 0x7f0700f7;
    /** Resource ID. */
    public static final int _53cdp = 0x7f0700f8;
    /** Resource ID. */
    public static final int _54cdp = 0x7f0700f9;
    /** Resource ID. */
    public static final int _55cdp = 0x7f0700fa;
    /** Resource ID. */
    public static final int _56cdp = 0x7f0700fb;
    /** Resource ID. */
    public static final int _57cdp = 0x7f0700fc;
    /** Resource ID. */
    public static final int _58cdp = 0x7f0700fd;
    /** Resource ID. */
    public static final int _59cdp = 0x7f0700fe;
    /** Resource ID. */
    public static final int _5cdp = 0x7f0700ff;
    /** Resource ID. */
    public static final int _60cdp = 0x7f070100;
    /** Resource ID. */
    public static final int _61cdp = 0x7f070101;
    /** Resource ID. */
    public static final int _62cdp = 0x7f070102;
    /** Resource ID. */
    public static final int _63cdp = 0x7f070103;
    /** Resource ID. */
    public static final int _64cdp = 0x7f070104;
    /** Resource ID. */
    public static final int _65cdp = 0x7f070105;
    /** Resource ID. */
    public static final int _66cdp = 0x7f070106;
    /** Resource ID. */
    public static final int _67cdp = 0x7f070107;
    /** Resource ID. */
    public static final int _68cdp = 0x7f070108;
    /** Resource ID. */
    public static final int _69cdp = 0x7f070109;
    /** Resource ID. */
    public static final int _6cdp = 0x7f07010a;
    /** Resource ID. */
    public static final int _70cdp = 0x7f07010b;
    /** Resource ID. */
    public static final int _71cdp = 0x7f07010c;
    /** Resource ID. */
    public static final int _72cdp = 0x7f07010d;
    /** Resource ID. */
    public static final int _73cdp = 0x7f07010e;
    /** Resource ID. */
    public static final int _74cdp = 0x7f07010f;
    /** Resource ID. */
    public static final int _75cdp = 0x7f070110;
    /** Resource ID. */
    public static final int _76cdp = 0x7f070111;
    /** Resource ID. */
    public static final int _77cdp = 0x7f070112;
    /** Resource ID. */
    public static final int _78cdp = 0x7f070113;
    /** Resource ID. */
    public static final int _79cdp = 0x7f070114;
    /** Resource ID. */
    public static final int _7cdp = 0x7f070115;
    /** Resource ID. */
    public static final int _80cdp = 0x7f070116;
    /** Resource ID. */
    public static final int _81cdp = 0x7f070117;
    /** Resource ID. */
    public static final int _82cdp = 0x7f070118;
    /** Resource ID. */
    public static final int _83cdp = 0x7f070119;
    /** Resource ID. */
    public static final int _84cdp = 0x7f07011a;
    /** Resource ID. */
    public static final int _85cdp = 0x7f07011b;
    /** Resource ID. */
    public static final int _86cdp = 0x7f07011c;
    /** Resource ID. */
    public static final int _87cdp = 0x7f07011d;
    /** Resource ID. */
    public static final int _88cdp = 0x7f07011e;
    /** Resource ID. */
    public static final int _89cdp = 0x7f07011f;
    /** Resource ID. */
    public static final int _8cdp = 0x7f070120;
    /** Resource ID. */
    public static final int _90cdp = 0x7f070121;
    /** Resource ID. */
    public static final int _91cdp = 0x7f070122;
    /** Resource ID. */
    public static final int _92cdp = 0x7f070123;
    /** Resource ID. */
    public static final int _93cdp = 0x7f070124;
    /** Resource ID. */
    public static final int _94cdp = 0x7f070125;
    /** Resource ID. */
    public static final int _95cdp = 0x7f070126;
    /** Resource ID. */
    public static final int _96cdp = 0x7f070127;
    /** Resource ID. */
    public static final int _97cdp = 0x7f070128;
    /** Resource ID. */
    public static final int _98cdp = 0x7f070129;
    /** Resource ID. */
    public static final int _99cdp = 0x7f07012a;
    /** Resource ID. */
    public static final int _9cdp = 0x7f07012b;
  }

  /** String resource IDs. */
  public static final class string {

    /** Private empty constructor. */
    private string() {}

    /** Resource ID. */
    public static final int app_name = 0x7f120030;
  }
}
