package com.pv.twonky.localrenderer.android;

import android.os.Build;

import com.pv.twonky.metadata.MediaResource;

import java.util.List;

/**
 * Scores and rules for ranking candidate media resources, with DTCP-specific rules built by
 * populateDtcpRules.
 */
public class ResourceSelectionUtil {
    /**
     * Rules are set to the following Score :
     * - Initial Score (to check device) - should never be set to a rule
     * - High score rule - based on what the device can handle
     * - Medium score rule - an issue has not been found and/or resource is better than ones with a lower score
     * - Low score rule - rules matched, but the resource will not truly work for the device - use for last resort
     * - No rule was found match (AC3 selection)
     **/
    public static final int RESOURCE_MIN_SCORE = 1;
    public static final int RESOURCE_INITIAL_SCORE = 0;
    public static final int RESOURCE_MAX_SCORE = 100;
    public static final int RESOURCE_HIGH_SCORE = 75;
    public static final int RESOURCE_MEDIUM_SCORE = 50;
    public static final int RESOURCE_LOW_SCORE = 25;
    public static final int RESOURCE_NO_RULE_FOUND_SCORE = 2;

    /**
     * Returns false when Build.HARDWARE starts with one of the listed prefixes, or for the two
     * listed FUJITSU models. Prefix matching means any hardware name beginning with, for example,
     * "deb" is excluded too.
     */
    public static boolean deviceSupports1080i() {
        boolean bAllowedDevice =
                !(Build.HARDWARE.startsWith("flo") ||
                        Build.HARDWARE.startsWith("deb") ||
                        Build.HARDWARE.startsWith("mako") ||
                        Build.HARDWARE.startsWith("manta") ||
                        Build.HARDWARE.startsWith("maguro") ||
                        (Build.MANUFACTURER.equals("FUJITSU") &&
                                (Build.DEVICE.equals("F-06E") || Build.DEVICE.equals("F-07E"))));

        return bAllowedDevice;
    }

    /**
     * Appends rules to the caller's list in order and never clears it. Ranking comes from the
     * scores, by sorting with RuleSet.compareTo, not from the order of insertion.
     */
    public static void populateDtcpRules(List<RuleSet> candidateRuleSet) {
        boolean bAllowed1080i = deviceSupports1080i();

        //High score rules
        //Look for lowest quality ( or at least ensure its not X3 )
        candidateRuleSet.add(new RuleSet(RESOURCE_MAX_SCORE,
                                         new String[]{"DLNA.ORG_CI=1",
                                                      "SONY.COM_PN=",
                                                      "720P30_AAC_"},
                                         new String[]{}));
        // Matching lowercases both sides, so this rule differs from the previous one only by the
        // underscore in "720p_30".
        candidateRuleSet.add(new RuleSet(RESOURCE_MAX_SCORE,
                                         new String[]{"DLNA.ORG_CI=1",
                                                      "SONY.COM_PN=",
                                                      "720p_30_AAC_" },
                                         new String[]{}));

        candidateRuleSet.add(new RuleSet(RESOURCE_MAX_SCORE,
                                         new String[]{"SONY.COM_PN=DTCP_AVC_TS_SD_30_JP_AAC_T"},
                                         new String[]{"quality=mobile"}));

        candidateRuleSet.add(new RuleSet(RESOURCE_MAX_SCORE,
                                         new String[]{"DTCP_AVC_TS_MP_HD_AAC_LTP_T"},
                                         new String[]{}));

        //We need to target something other than JP_AAC_T_FHD30,
        //which doesn't have an issue, but doesn't play due to what the device will support
        if(bAllowed1080i)
        {
            // Added only on devices that pass deviceSupports1080i. The same protocol rule scores
            // 75 when the URL also contains "quality=x3" and 50 otherwise.
            candidateRuleSet.add(new RuleSet(RESOURCE_HIGH_SCORE,
                                             new String[]{"DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T"},
                                             new String[]{"quality=x3"}));
            candidateRuleSet.add(new RuleSet(RESOURCE_MEDIUM_SCORE,
                                             new String[]{"DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T"},
                                             new String[]{}));
        }

        //If there are times when we can't play full resource, we can play SD resource
        candidateRuleSet.add(new RuleSet(RESOURCE_LOW_SCORE,
                                         new String[]{"DTV_MVP_PN=DTCP_AVC_TS_DTV_SD_AAC_T"},
                                         new String[]{}));


        //Last resort: match AC3 resources with the lowest score
        candidateRuleSet.add(new RuleSet(RESOURCE_MIN_SCORE,
                                         new String[]{"_AC3_T"},
                                         new String[]{}));
    }

    /**
     * A resource matches when every protocol rule is a substring of its protocol info and every
     * URL rule is a substring of its URL, ignoring case.
     */
    public static class RuleSet implements Comparable<RuleSet>
    {
        private String[] mProtocolRules;
        private String[] mUrlRules;
        private final int mScore;

        RuleSet(int score, String[] protocolRules, String[] urlRules)
        {
            mScore = score;

            // An empty rule array leaves the field null, which match treats as no constraint for
            // that part.
            if (protocolRules.length > 0)
            {
                mProtocolRules = new String[protocolRules.length];

                for (int i = 0; i < protocolRules.length; i++)
                {
                    String _protocolRule = protocolRules[i];
                    mProtocolRules[i] = _protocolRule.toLowerCase();
                }
            }

            if (urlRules.length > 0)
            {
                mUrlRules = new String[urlRules.length];

                for (int i = 0; i < urlRules.length; i++)
                {
                    String _urlRule = urlRules[i];
                    mUrlRules[i] = _urlRule.toLowerCase();
                }
            }
        }

        public boolean match(MediaResource resource) {
            String sProtocolInfoToMatch = resource.getProtocolInfo();

            // A resource without protocol info never matches, even a rule with no protocol
            // constraints.
            if (sProtocolInfoToMatch == null) {
                return false;
            }

            sProtocolInfoToMatch = sProtocolInfoToMatch.toLowerCase();

            String sUrlToMatch = resource.getUrl().toLowerCase();

            if (mProtocolRules != null && mProtocolRules.length > 0)
            {
                for (String rule : mProtocolRules)
                {
                    if (!sProtocolInfoToMatch.contains(rule))
                    {
                        return false;
                    }
                }
            }

            if (mUrlRules != null && mUrlRules.length > 0)
            {
                for (String rule : mUrlRules)
                {
                    if (!sUrlToMatch.contains(rule))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        int getScore() {
            return mScore;
        }

        @Override
        public int compareTo(RuleSet another) {
            return another.getScore() - getScore();
        }
    }
}
