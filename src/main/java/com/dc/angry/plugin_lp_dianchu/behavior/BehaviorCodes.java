/*
 * Collects the page and behavior code strings that callers hand to BehaviorReporter as page_id and
 * behavior_id values; the reporter itself refers only to behavior9999, behavior0200, behavior0400
 * and behavior0401. Because these are interface fields, every entry is implicitly public static
 * final and a compile-time constant, so calling classes compile the string itself in and must be
 * rebuilt after a value changes. Entries use three spellings, lowercase page_ and behavior_ codes
 * and uppercase BEHAVIOR_ codes, and they are interleaved rather than sorted by kind or number.
 * Constant names spell out their values, so a value can be found by searching for its digits.
 */
package com.dc.angry.plugin_lp_dianchu.behavior;

/**
 * 行为上报使用的页面与行为code
 */
public interface BehaviorCodes {

    String behavior1019 = "behavior_1019";

    String behavior6038 = "behavior_6038";

    /**
     * Page constants are page_ followed by three digits; the reporter copies them into page_id
     * unchanged and does not check the format.
     */
    String page006 = "page_006";

    String page055 = "page_055";

    String behavior1020 = "behavior_1020";

    String behavior6039 = "behavior_6039";

    String page007 = "page_007";

    /**
     * Constants named behaviorCode hold uppercase BEHAVIOR_ values. The reporter copies the string
     * as is, so the case is kept in the logged behavior_id and behavior_… and BEHAVIOR_… stay
     * distinct values.
     */
    String behaviorCode05501 = "BEHAVIOR_05501";

    String behavior0100 = "behavior_0100";

    String behavior6040 = "behavior_6040";

    String page008 = "page_008";

    String behaviorCode05502 = "BEHAVIOR_05502";

    String behavior6000 = "behavior_6000";

    String behavior6041 = "behavior_6041";

    String page009 = "page_009";

    String behaviorCode05503 = "BEHAVIOR_05503";

    String behavior6001 = "behavior_6001";

    String behavior6042 = "behavior_6042";

    String page010 = "page_010";

    String behaviorCode05504 = "BEHAVIOR_05504";

    String behavior6002 = "behavior_6002";

    String behavior6043 = "behavior_6043";

    String page011 = "page_011";

    String page056 = "page_056";

    String behavior6003 = "behavior_6003";

    String behavior6044 = "behavior_6044";

    String page012 = "page_012";

    String behaviorCode05601 = "BEHAVIOR_05601";

    String behavior6004 = "behavior_6004";

    String behavior6045 = "behavior_6045";

    String page013 = "page_013";

    String behaviorCode05602 = "BEHAVIOR_05602";

    String behavior6005 = "behavior_6005";

    String behavior6046 = "behavior_6046";

    String page014 = "page_014";

    String behaviorCode05603 = "BEHAVIOR_05603";

    String behavior6006 = "behavior_6006";

    String behavior6047 = "behavior_6047";

    String page015 = "page_015";

    String behaviorCode05604 = "BEHAVIOR_05604";

    String behavior6007 = "behavior_6007";

    String behavior6048 = "behavior_6048";

    String page016 = "page_016";

    String page057 = "page_057";

    String behavior6008 = "behavior_6008";

    String behavior6049 = "behavior_6049";

    String page017 = "page_017";

    String behaviorCode05701 = "BEHAVIOR_05701";

    String behavior6009 = "behavior_6009";

    String behavior6050 = "behavior_6050";

    String page018 = "page_018";

    String behaviorCode05702 = "BEHAVIOR_05702";

    String behavior6101 = "behavior_6101";

    String behavior6051 = "behavior_6051";

    String page019 = "page_019";

    String behaviorCode05703 = "BEHAVIOR_05703";

    String behavior6102 = "behavior_6102";

    String behavior6052 = "behavior_6052";

    String page020 = "page_020";

    String behaviorCode05704 = "BEHAVIOR_05704";

    String behavior6103 = "behavior_6103";

    String behavior6053 = "behavior_6053";

    String page021 = "page_021";

    String behaviorCode00201 = "BEHAVIOR_00201";

    String behavior6104 = "behavior_6104";

    String behavior6054 = "behavior_6054";

    String page022 = "page_022";

    String page058 = "page_058";

    String behavior6105 = "behavior_6105";

    String behavior6055 = "behavior_6055";

    String page023 = "page_023";

    String behaviorCode05801 = "BEHAVIOR_05801";

    String behavior6106 = "behavior_6106";

    String behavior6056 = "behavior_6056";

    String page024 = "page_024";

    String page059 = "page_059";

    String behavior6107 = "behavior_6107";

    String behavior6057 = "behavior_6057";

    String page025 = "page_025";

    String behaviorCode05901 = "BEHAVIOR_05901";

    String behavior6010 = "behavior_6010";

    String behavior6058 = "behavior_6058";

    String page026 = "page_026";

    String behaviorCode05902 = "BEHAVIOR_05902";

    String behavior6011 = "behavior_6011";

    String behavior6059 = "behavior_6059";

    String page027 = "page_027";

    String page060 = "page_060";

    String behavior6012 = "behavior_6012";

    String behavior6060 = "behavior_6060";

    String page028 = "page_028";

    String behaviorCode06001 = "BEHAVIOR_06001";

    String behavior6013 = "behavior_6013";

    String behavior6062 = "behavior_6062";

    String page029 = "page_029";

    String behaviorCode06002 = "BEHAVIOR_06002";

    String behavior6014 = "behavior_6014";

    String behavior6063 = "behavior_6063";

    String page030 = "page_030";

    String behavior6015 = "behavior_6015";

    String behavior6064 = "behavior_6064";

    String page034 = "page_034";

    /**
     * The low behavior_00xx values are spread between the page and 60xx entries rather than kept
     * together.
     */
    String behavior0000 = "behavior_0000";

    String behavior6016 = "behavior_6016";

    String behavior6065 = "behavior_6065";

    String page035 = "page_035";

    String behavior0001 = "behavior_0001";

    String behavior6017 = "behavior_6017";

    String behavior6066 = "behavior_6066";

    String page036 = "page_036";

    String behavior0002 = "behavior_0002";

    String behavior6018 = "behavior_6018";

    String behavior6067 = "behavior_6067";

    String page037 = "page_037";

    String behavior0010 = "behavior_0010";

    String behavior6019 = "behavior_6019";

    String behavior6068 = "behavior_6068";

    String page038 = "page_038";

    String behavior0011 = "behavior_0011";

    String behavior6020 = "behavior_6020";

    String behavior6069 = "behavior_6069";

    String page039 = "page_039";

    String behavior0012 = "behavior_0012";

    String behavior6021 = "behavior_6021";

    String behavior6070 = "behavior_6070";

    String page040 = "page_040";

    String behavior0013 = "behavior_0013";

    String behavior6022 = "behavior_6022";

    String behavior6071 = "behavior_6071";

    String page041 = "page_041";

    String behavior0014 = "behavior_0014";

    String behavior6023 = "behavior_6023";

    String behavior6072 = "behavior_6072";

    String page042 = "page_042";

    String behavior0015 = "behavior_0015";

    String behavior6024 = "behavior_6024";

    String behavior6073 = "behavior_6073";

    String page043 = "page_043";

    String behavior0016 = "behavior_0016";

    String behavior6025 = "behavior_6025";

    String behavior6074 = "behavior_6074";

    String page044 = "page_044";

    String behavior0017 = "behavior_0017";

    String behavior6026 = "behavior_6026";

    String behavior6075 = "behavior_6075";

    String page045 = "page_045";

    String behavior0018 = "behavior_0018";

    /**
     * This value has five digits after behavior_ while its neighbours have four. Look codes up by
     * value rather than assuming a fixed width.
     */
    String behavior01203 = "behavior_01203";

    String behavior6076 = "behavior_6076";

    String page046 = "page_046";

    String behavior0004 = "behavior_0004";

    String behavior6027 = "behavior_6027";

    String behavior6077 = "behavior_6077";

    String page047 = "page_047";

    /**
     * endEvent writes this into every END record, replacing whatever behavior_id the caller had
     * set on the bean.
     */
    String behavior9999 = "behavior_9999";

    String behavior6028 = "behavior_6028";

    String behavior6080 = "behavior_6080";

    String page048 = "page_048";

    /**
     * reportBusinessRequest uses this as the fixed behavior_id for the request records it builds.
     */
    String behavior0200 = "behavior_0200";

    String behavior6029 = "behavior_6029";

    String behavior6081 = "behavior_6081";

    String page049 = "page_049";

    /**
     * reportError's default behavior_id for a failed response.
     */
    String behavior0400 = "behavior_0400";

    String behavior6030 = "behavior_6030";

    String behavior6082 = "behavior_6082";

    String page051 = "page_051";

    /**
     * reportError switches to this code instead of behavior_0400 when the error code is -3.
     */
    String behavior0401 = "behavior_0401";

    String behavior6031 = "behavior_6031";

    String behavior6083 = "behavior_6083";

    String page052 = "page_052";

    String behavior0500 = "behavior_0500";

    String behavior6032 = "behavior_6032";

    /**
     * An uppercase value with four digits, unlike the five-digit BEHAVIOR_ entries around it; the
     * width differs, but the reporter treats it like any other id string.
     */
    String behaviorCode6084 = "BEHAVIOR_6084";

    String behaviorCode05201 = "BEHAVIOR_05201";

    String behavior0501 = "behavior_0501";

    /**
     * The _1 and _2 suffixes extend behavior_6032's value. To the reporter all three are separate
     * strings, since it compares and copies whole values and never matches on a prefix.
     */
    String behavior6032Part1 = "behavior_6032_1";

    String behaviorCode6091 = "BEHAVIOR_6091";

    String page053 = "page_053";

    String behavior0600 = "behavior_0600";

    String behavior6032Part2 = "behavior_6032_2";

    String behaviorCode6092 = "BEHAVIOR_6092";

    String behaviorCode05301 = "BEHAVIOR_05301";

    /**
     * behavior0095 through behavior0099 sit between unrelated entries. Search the whole interface
     * before adding a code so a value is not declared twice under different names.
     */
    String behavior0095 = "behavior_0095";

    String behavior01303 = "behavior_01303";

    String behaviorCode05101 = "BEHAVIOR_05101";

    String behaviorCode05302 = "BEHAVIOR_05302";

    String behavior0096 = "behavior_0096";

    String behavior6033 = "behavior_6033";

    String page001 = "page_001";

    String behaviorCode05303 = "BEHAVIOR_05303";

    String behavior0097 = "behavior_0097";

    String behavior6034 = "behavior_6034";

    String page002 = "page_002";

    String behaviorCode05304 = "BEHAVIOR_05304";

    String behavior0098 = "behavior_0098";

    String behavior6035 = "behavior_6035";

    String page003 = "page_003";

    String page054 = "page_054";

    String behavior0099 = "behavior_0099";

    String behavior6036 = "behavior_6036";

    String page004 = "page_004";

    String behaviorCode05401 = "BEHAVIOR_05401";

    /**
     * A later behavior_10xx entry that sits apart from behavior1019 and behavior1020 at the top,
     * another case where related values are not grouped.
     */
    String behavior1012 = "behavior_1012";

    String behavior6037 = "behavior_6037";

    String page005 = "page_005";

    String behaviorCode05402 = "BEHAVIOR_05402";
}
