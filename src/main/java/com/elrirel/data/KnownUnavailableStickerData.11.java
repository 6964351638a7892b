package com.elrirel.data;

import java.util.Set;

/**
 * Holds a fixed list of sticker image URLs known to be unavailable, split across numbered static
 * helpers that each fill a caller-supplied set; the class is final and package-private, so only
 * code in this package can reach it.
 */
final class KnownUnavailableStickerData {

    /**
     * Adds this batch of URLs to the given set and returns nothing; the set must be non-null and
     * mutable, since every line calls add on it. Calling it twice changes nothing, as a Set
     * ignores duplicates. Entries here run in ascending hexadecimal order of file name, from F7 to
     * FF, so a new URL in this range belongs in its sorted place. Matching is exact string
     * equality, so scheme, host, case and extension must agree with the URL being checked.
     */
    private static void add19(Set<String> unavailableUrls) {
        // Both .jpg and .png names appear, and each extension is kept as written, so the same name
        // with another extension would not match.
        unavailableUrls.add("http://img1.snapemoji.net/F7B8F90C4BA97D723180DD788A6BD2DB.jpg");
        unavailableUrls.add("http://img1.snapemoji.net/F7EFA6F35FFBEE5DB0DE7744A6B53EA2.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8249EC0BC4492CED649A8D6D4477465.png");
        unavailableUrls.add("http://img1.snapemoji.net/F863D4BA8AA7747D151B1A3F2A12C925.png");
        unavailableUrls.add("http://img1.snapemoji.net/F888B61AD0E25FB6D025077DB3A827F2.png");
        unavailableUrls.add("http://img1.snapemoji.net/F89D5EABB979E5E3CB4EB2CBFD29AA59.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8A23E6DC4777D9B3468AF2814E40DF2.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8C69C34F00FBD82336BAF7F4814F970.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8CDB25B1E666D0CE0512AD72467B281.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8D53BEB5B3E00474FBB35AD12A0EE12.png");
        unavailableUrls.add("http://img1.snapemoji.net/F8F1DD67D0BB56FCE8866AF0F24F3684.png");
        unavailableUrls.add("http://img1.snapemoji.net/F91D714C081CF712520E92673E06B9B3.png");
        unavailableUrls.add("http://img1.snapemoji.net/F928FFE40FC55B6C68D81E85279B3D8A.png");
        unavailableUrls.add("http://img1.snapemoji.net/F9500078F7C31622691E20A8D8CB3721.png");
        unavailableUrls.add("http://img1.snapemoji.net/F9511C7A057DC58F63EC9F77A8D43A57.png");
        unavailableUrls.add("http://img1.snapemoji.net/F97D77B8E4302A670C0C2FDD8B713158.png");
        unavailableUrls.add("http://img1.snapemoji.net/F988481F1452068FE0AAC1529D79F4B9.png");
        unavailableUrls.add("http://img1.snapemoji.net/F9DE89AF56CCDCEB6A63D8BAB5597778.png");
        unavailableUrls.add("http://img1.snapemoji.net/F9F1C0FE2F1E0F9FF1F2F078DFBF10E8.png");
        unavailableUrls.add("http://img1.snapemoji.net/FA1C7337A9FE58B6B41F1E9A5086CB4E.jpg");
        unavailableUrls.add("http://img1.snapemoji.net/FA9091805761288F62A166039AFA7013.png");
        unavailableUrls.add("http://img1.snapemoji.net/FA9B8CFD0DEF0944EA1EBF8A8EF08295.png");
        unavailableUrls.add("http://img1.snapemoji.net/FABDD38C8213F6AE2879923B7837AB1C.png");
        unavailableUrls.add("http://img1.snapemoji.net/FB016A8FA2F151CC829B3C7853B54304.png");
        unavailableUrls.add("http://img1.snapemoji.net/FB44FA84BF686449C73D840A77F2D0E2.png");
        unavailableUrls.add("http://img1.snapemoji.net/FB5B27D9068EF772657FB8302C643EC2.png");
        unavailableUrls.add("http://img1.snapemoji.net/FB89FBCA9465C113F48B231DA591795C.png");
        unavailableUrls.add("http://img1.snapemoji.net/FBCB80CE063797CF5C66482637CA7AAA.png");
        unavailableUrls.add("http://img1.snapemoji.net/FC11E2DDB0477D60B574AB87C6CB3BF3.png");
        unavailableUrls.add("http://img1.snapemoji.net/FC38A8293A7F37ADB9301252C39D89FA.png");
        unavailableUrls.add("http://img1.snapemoji.net/FC8C02A533D6C286AF6ADAE08A69AE8A.png");
        unavailableUrls.add("http://img1.snapemoji.net/FCC150136A9B7E8477C8246032B1171A.png");
        unavailableUrls.add("http://img1.snapemoji.net/FCE261641C250515E0A89DC404134AB6.png");
        unavailableUrls.add("http://img1.snapemoji.net/FCF5AFA7B9DE784D0253BB2AF141AA02.png");
        unavailableUrls.add("http://img1.snapemoji.net/FD512B819C36EC0D80B2D1E199E77493.png");
        unavailableUrls.add("http://img1.snapemoji.net/FD96A42033243E4F2EE40B3B349C87A4.png");
        unavailableUrls.add("http://img1.snapemoji.net/FDAA50EC28A83B019A0387E0A62474DC.png");
        unavailableUrls.add("http://img1.snapemoji.net/FDAB5CB79E7B1A1A6421BC33559A30B1.png");
        unavailableUrls.add("http://img1.snapemoji.net/FDCC6AD488F225B33966D6C46F9F25C5.png");
        unavailableUrls.add("http://img1.snapemoji.net/FE08204CA472761E4C0D29B34034B4EB.png");
        unavailableUrls.add("http://img1.snapemoji.net/FE3815D6BBFE1A023D030F40DA43421E.png");
        unavailableUrls.add("http://img1.snapemoji.net/FE78878B7532594E1D500150844E1AF6.png");
        unavailableUrls.add("http://img1.snapemoji.net/FEB2FEAFB69A04D9C8FBE127DACEE54E.png");
        unavailableUrls.add("http://img1.snapemoji.net/FEBBF3FF47DEB52D67FF9B104308FAA1.png");
        unavailableUrls.add("http://img1.snapemoji.net/FEFDFFF03C1B37CBD4D53546B4FA5B99.jpg");
        unavailableUrls.add("http://img1.snapemoji.net/FF3D27924BB069779A424DC9F3128CC0.png");
        unavailableUrls.add("http://img1.snapemoji.net/FF4F1B8C8D42A6CDDDF2943A2CE06798.png");
        unavailableUrls.add("http://img1.snapemoji.net/FF8418C48A18B3C31B7A6542C26710E9.jpg");
        // Last entry of this batch; names sort past FF into no further range here, so additions
        // beyond this point would break the ordering kept above.
        unavailableUrls.add("http://img1.snapemoji.net/FFF7448E055E790BD749B8B2A1CBEA2A.png");
    }
}
