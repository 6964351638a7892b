package com.elrirel.data;

import java.util.Collections;
import java.util.Set;

/**
 * Holds fixed sets of sticker image URLs and category names. It has only static members and is
 * package-private, so it is read from within com.elrirel.data.
 */
final class KnownUnavailableStickerData {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private KnownUnavailableStickerData() {
    }

    /**
     * This is filled once, when the class is first initialized, by a static factory. Java runs
     * static field initializers in textual order, so during that call EMPTY_CATEGORIES below is
     * still null. Reading it from inside the factory would see null, not the empty set.
     */
    static final Set<String> URLS = createUrls();

    /**
     * Collections.emptySet() returns a shared immutable set. Calling add on it throws
     * UnsupportedOperationException, so this field cannot be filled later. Replace it with a new
     * set instead.
     */
    static final Set<String> EMPTY_CATEGORIES = Collections.emptySet();

    /**
     * Appends a batch of URLs to the caller's set and returns nothing. The caller owns the set and
     * must pass a mutable one. An immutable set would throw on the first add, and a null set would
     * throw NullPointerException. Set.add ignores an entry that is already present, so repeating a
     * URL here or in another batch leaves one copy. Entries are kept in ascending order of the hex
     * name, which makes a duplicate or a missing entry easy to spot. The order carries no meaning
     * for lookups on a hash-based set.
     */
    private static void add0(Set<String> out) {
        // Lookups against these entries are exact string matches. A URL that differs only in
        // scheme, letter case of the hex name, or file extension will not be found.
        out.add("http://sticker-cdn.example/010D95E692B9FF9FBC8229C9828D381B.png");
        out.add("http://sticker-cdn.example/018AF9936E8541A8A41E76EEC39D95B7.png");
        out.add("http://sticker-cdn.example/01CF5D22659EC741CAD6F0D1CB5A19BE.png");
        out.add("http://sticker-cdn.example/01E1A1327614A56926386D72D6B242A7.png");
        out.add("http://sticker-cdn.example/02004A76140A433DBE813479769E363C.png");
        out.add("http://sticker-cdn.example/0222009B3494422EE8218EF188C0B6E8.png");
        out.add("http://sticker-cdn.example/028419A7D9684B6D65CED5AC56473226.png");
        out.add("http://sticker-cdn.example/02DBF2A4A4A1DB90395FFD12D618913E.png");
        out.add("http://sticker-cdn.example/03761671114D322D3F70DC8E2D56A9D7.png");
        out.add("http://sticker-cdn.example/03DB9DADE3F070B798A4073B77483BAB.png");
        out.add("http://sticker-cdn.example/03FF81234BA998E39677251DC0723A88.png");
        out.add("http://sticker-cdn.example/041461D6B4E22C6A0042113C91279795.png");
        out.add("http://sticker-cdn.example/0436EF3FCD63D25E55AAFF439CACFCF6.png");
        out.add("http://sticker-cdn.example/04698BB961B1C038BB96ACD8B51B99D7.png");
        out.add("http://sticker-cdn.example/04EC7BE1F0E2180F032247388A850F3F.png");
        out.add("http://sticker-cdn.example/04F9AF9E460FE55494F086BF64BA61D3.png");
        out.add("http://sticker-cdn.example/0522AEA2A70CC0BC779F0EA8989021BF.png");
        out.add("http://sticker-cdn.example/05CE29B3B5F0BE4549BC90D08FCC1397.png");
        out.add("http://sticker-cdn.example/0620720653047EF20A660D93060CFE23.png");
        out.add("http://sticker-cdn.example/0727B840407B6874272471E0DD1D080D.png");
        out.add("http://sticker-cdn.example/074A39E9BBF8E1DFA26A9227D7D12127.png");
        out.add("http://sticker-cdn.example/07A34C34E0FF18BB91FBBAFFFA97E0AB.png");
        out.add("http://sticker-cdn.example/07E0B309AED44689B97F4FB7A893629A.png");
        out.add("http://sticker-cdn.example/07ED1EDFD1F12607B9F27F8539C1F261.png");
        out.add("http://sticker-cdn.example/082AA7DD9F98678EC672B853F5EAC362.png");
        out.add("http://sticker-cdn.example/09AC3AEC3B883FC856A2D75BF2AD0B4D.png");
        out.add("http://sticker-cdn.example/09E2CFC86606200AC2251FF6F8EDFD27.png");
        out.add("http://sticker-cdn.example/0A232CBEE46BE545349A943FC99692AC.png");
        out.add("http://sticker-cdn.example/0A39CAFE9260022F79EE89B9220A29C3.png");
        out.add("http://sticker-cdn.example/0AEE0D8A1E80ABA8F3D166A3A2765E45.png");
        out.add("http://sticker-cdn.example/0B285E930AB603ECEA95EE443A047E40.png");
        out.add("http://sticker-cdn.example/0B5426A6D9D4080EFD1E802952760301.png");
        out.add("http://sticker-cdn.example/0B7F3740ED5146B53A9C6E1C5BA0017C.png");
        out.add("http://sticker-cdn.example/0BE43EB0C46CF89320C3C837667421CD.png");
        out.add("http://sticker-cdn.example/0C173208F1871E9F9FA1E7ECA47D8F47.png");
        out.add("http://sticker-cdn.example/0D16FECAFAC447AE8F88AF900493203A.png");
        out.add("http://sticker-cdn.example/0D9171EF53A1F1E72D283840A15F6E6B.png");
        out.add("http://sticker-cdn.example/0DB1CA5E079F87EE88F279DE492835E8.png");
        out.add("http://sticker-cdn.example/0E64A12AD188207A4222D0E87D78D60C.png");
        out.add("http://sticker-cdn.example/0EBEE9F67D8704FFDEE77297569747B8.png");
        out.add("http://sticker-cdn.example/0F6BB55AA9FA9A3E6FB177CDCA156E6B.png");
        out.add("http://sticker-cdn.example/0FCEFAD9363555C3A03324596455EB6F.png");
        out.add("http://sticker-cdn.example/1003A86F97BD21B2E4C3DC39EE627E99.png");
        out.add("http://sticker-cdn.example/10108DAAF040FD0F0055894E6B4CAB48.png");
        out.add("http://sticker-cdn.example/10AC5F42652561B779DD8DEDC6C647BA.png");
        out.add("http://sticker-cdn.example/10DA4B13F3AB62391B76E1B024558404.png");
        out.add("http://sticker-cdn.example/11284A6B1E803D4E4B1660074994A9AC.png");
        out.add("http://sticker-cdn.example/11D48BB1AA83DF20A72AD978B8ED1CB2.png");
        out.add("http://sticker-cdn.example/11EE29CCBEFF2F08136A7C11D0D05461.png");
        out.add("http://sticker-cdn.example/1204B605502D701C8A88B1BB55334B2E.png");
        out.add("http://sticker-cdn.example/126F69217EA14870D3BA4D91F89CCCE3.png");
        out.add("http://sticker-cdn.example/127B921022D1349372E2B0B8264BCA08.png");
        out.add("http://sticker-cdn.example/127E83AF860BB656F6BE1289FDCF6F15.png");
        out.add("http://sticker-cdn.example/1285C445B20F121B3F39E19D49411F4E.png");
        out.add("http://sticker-cdn.example/129E2EEC81FA1F633093D5160F015EBF.png");
        out.add("http://sticker-cdn.example/12A425C2216706D6216EDB33A516CAC9.png");
        out.add("http://sticker-cdn.example/12EA3619FAB830D44AD5A41987E27887.png");
        out.add("http://sticker-cdn.example/12FEF731420539C34C6A31039A2366BA.png");
        out.add("http://sticker-cdn.example/13528F898CFAAFA8C7F821D2A5D34A87.png");
        out.add("http://sticker-cdn.example/1363A9BA6D8057605B26F3141B9F2D0E.png");
        out.add("http://sticker-cdn.example/13F511422486E8AAD00C5457A8EE0555.png");
        out.add("http://sticker-cdn.example/1440CFE735877721EDACDDDC8EA416EF.png");
        out.add("http://sticker-cdn.example/149048B7D5B7E8D1FA2BF842572699AE.png");
        out.add("http://sticker-cdn.example/14F5E6B1634161692A6B718E40753DB9.png");
        out.add("http://sticker-cdn.example/153B599215ED9BF5158868848E842BBB.png");
        out.add("http://sticker-cdn.example/158C329DD0D557B9BC59F04117D83F2F.png");
        out.add("http://sticker-cdn.example/15D3C49773A5D14379C9163EA4EAC843.png");
        out.add("http://sticker-cdn.example/160EA8A5DE5F138F0F8D8CAA5187255B.png");
        out.add("http://sticker-cdn.example/16EF53B246FAB2F8381E7C2CB900C085.png");
        out.add("http://sticker-cdn.example/17977885150868B79D228CF425C1F277.png");
        out.add("http://sticker-cdn.example/1853ECF4979A713031F7A922DB8BCF0A.png");
        out.add("http://sticker-cdn.example/1881078271B4223C013BD7ECAAFC2FB8.png");
        out.add("http://sticker-cdn.example/1884D4083F66182FE38CE1653CF25737.png");
        out.add("http://sticker-cdn.example/1930C5DE5A663045BB620D05308C83A2.png");
        out.add("http://sticker-cdn.example/1932C7A08A86B262F5CFF078CAAD5663.png");
        out.add("http://sticker-cdn.example/1959735B5C08E10430F5205C2515C3F7.png");
        out.add("http://sticker-cdn.example/19B2F928C264A0FCBC77C98A49E8CF37.png");
        out.add("http://sticker-cdn.example/1AF95DE8E5612BEE60974746AE432AB8.png");
        out.add("http://sticker-cdn.example/1C10B1455B7FA9F485F57946B689C327.png");
        out.add("http://sticker-cdn.example/1C24A6DEFBBD132B76D8E1F186F25FB5.png");
        out.add("http://sticker-cdn.example/1C5490EB9FB008A4A75C2B34691296BB.png");
        out.add("http://sticker-cdn.example/1C5BEDFF17BC9344867BBDBCC743731A.png");
        out.add("http://sticker-cdn.example/1C969DC7EB7C558DDE94F9B50CE6A767.png");
        out.add("http://sticker-cdn.example/1CA77CE65B8E1E77FC79A94B56F1E294.png");
        out.add("http://sticker-cdn.example/1CB50AFB019E5A21F45BBC8701E85381.png");
        out.add("http://sticker-cdn.example/1D38E513473C26005A97CDDE5F39E2E7.png");
        out.add("http://sticker-cdn.example/1D72104C2AF78D781180C792E9758B47.png");
        out.add("http://sticker-cdn.example/1D89AEA6772AE3B64D28FBBE99629BC6.png");
        out.add("http://sticker-cdn.example/1DF6DEA5FC0C3FBCBCCF8880E518A340.png");
        out.add("http://sticker-cdn.example/1E51B4DF8D3388DCBD82FA29E8B2DF48.png");
        out.add("http://sticker-cdn.example/1E9EA2A4C30B14715BD50885AA7B5D9D.png");
        out.add("http://sticker-cdn.example/1EF909AB5843F4C3583D6384182AF789.png");
        out.add("http://sticker-cdn.example/1F0CE7E6F7A48B359A054F15A1EA0355.png");
        out.add("http://sticker-cdn.example/1F655D1BF9E7FB7453DA3E30A06940EB.png");
        out.add("http://sticker-cdn.example/1F96CF0D1623FFF985C22E3BBB43A3E3.png");
        out.add("http://sticker-cdn.example/1FB275502B88050C427905C8C8A768A6.png");
        out.add("http://sticker-cdn.example/1FDC4091B79344448CE23858BEC760C6.png");
        out.add("http://sticker-cdn.example/20198DC83CFA329E91F621F2C716ED8B.png");
        out.add("http://sticker-cdn.example/2057ED8B5406255A786298645C3B14FE.png");
        out.add("http://sticker-cdn.example/20A9E7DE95D2AA5ADFF4E5DEB76CDD71.png");
        out.add("http://sticker-cdn.example/20C2BE68956D55C7786100EC835C239E.png");
        out.add("http://sticker-cdn.example/211AA99B55CA9E8100D55347F5275ED7.png");
        out.add("http://sticker-cdn.example/2130BFAAA05B42C7D7603B8B4452140F.png");
        out.add("http://sticker-cdn.example/213D876ECCD4EC835EE6A7A5E8DAB6D0.png");
        out.add("http://sticker-cdn.example/21987A46BF902958E9C59DF14DE186D4.png");
        out.add("http://sticker-cdn.example/21CD59FC66122B6686C768204576DAF9.png");
        out.add("http://sticker-cdn.example/21E79B710772BDDC3E7108933E76E301.png");
        out.add("http://sticker-cdn.example/2268F83BE83379AC23F24D93A2FBA093.png");
        out.add("http://sticker-cdn.example/22ADF684832FDD6D1A398D5B53651949.png");
        out.add("http://sticker-cdn.example/232ABAD1E1D494D212EA8FDB1553F35E.png");
        out.add("http://sticker-cdn.example/236AED869ECE2253C00DC433EC00D3AB.png");
        out.add("http://sticker-cdn.example/23AA156CB46FEF063621E68EBDBE0A7A.png");
        out.add("http://sticker-cdn.example/23FAFBBCEC38CC7CD56F2075F5DDB326.png");
        out.add("http://sticker-cdn.example/2404897F728F45E9F8E96DF978699451.png");
        out.add("http://sticker-cdn.example/24F4AB381523EB56866E4040EA8E416C.png");
        out.add("http://sticker-cdn.example/25810D1C44EAB3D02FE5B648BC56FCCE.png");
        out.add("http://sticker-cdn.example/26B12BE13B8136A6F47BC6C81B8D4DFA.png");
        out.add("http://sticker-cdn.example/26D389E19B59879223B0645A7BCCE294.png");
        out.add("http://sticker-cdn.example/26FAD2C556BBF12136FC48B55C42CBF4.png");
        out.add("http://sticker-cdn.example/2786473203A40E891A1C71CE72D63183.png");
        out.add("http://sticker-cdn.example/2789FC71741EA4D503454BD8C26CD823.png");
        out.add("http://sticker-cdn.example/27D7AD4E8319FF97FB17B10DE5E89F8B.png");
        out.add("http://sticker-cdn.example/27ED7E38798C6A1C9E8CA15A518DE69A.png");
        out.add("http://sticker-cdn.example/280F8E507CF1A507D8961C0155887174.png");
        out.add("http://sticker-cdn.example/2891FC6223CEF15A9413EFE07B9425C1.png");
        out.add("http://sticker-cdn.example/28B7D9BF8356BC85CD531FEB00CFE144.png");
        out.add("http://sticker-cdn.example/2930B08347E02982A3B24AE7D790AFC1.png");
        out.add("http://sticker-cdn.example/294983F2CF68249EA280238983F2E9B4.png");
        out.add("http://sticker-cdn.example/298523F0DFFC10E7A684B8BE82A83FF7.png");
        out.add("http://sticker-cdn.example/2B4C5042586D6C968CCA569368D40D9F.png");
        out.add("http://sticker-cdn.example/2B627516F90B00B3BC00891A72412FF1.png");
        out.add("http://sticker-cdn.example/2B8A94B7ED979999EC0DCB02F966AA90.png");
        out.add("http://sticker-cdn.example/2BCD47894A7F351D6E9CA7F2C251B94C.png");
        out.add("http://sticker-cdn.example/2BD6E37B79391EF124B1E26414591F4B.png");
        out.add("http://sticker-cdn.example/2C06C88A2CE8F0451A6A6534E0162F87.png");
        out.add("http://sticker-cdn.example/2C2EAE24104ADCD0F3A035F033359B7E.png");
        out.add("http://sticker-cdn.example/2C8866364615BA2708F9229B12690F7B.png");
        out.add("http://sticker-cdn.example/2CCD825C1ADE19714BAE0ED6930759B1.png");
        out.add("http://sticker-cdn.example/2D0B7ABB6554DAA0D5E331F19A393196.png");
        out.add("http://sticker-cdn.example/2D96F666483626D326453BDAF1E83CE6.png");
        out.add("http://sticker-cdn.example/2DF1C2A5CDE78A81BA1191F251416F76.png");
        out.add("http://sticker-cdn.example/2E1A4E8D006374F1DC161C1461020875.png");
        out.add("http://sticker-cdn.example/2EBBF9AC03E837659E4B364E627B81C2.png");
        out.add("http://sticker-cdn.example/2EFFCFE28843C5CDA2973E3076BD1C95.png");
        out.add("http://sticker-cdn.example/2F37234E2E11F366A1F6CE423688256C.png");
        out.add("http://sticker-cdn.example/2FA6B0F7F3C034AB0BC91F9FB28915D4.png");
        out.add("http://sticker-cdn.example/2FB6DDFE39382013ED9529D19577E31B.png");
        out.add("http://sticker-cdn.example/3005E942224FE840FC92F64396E04D92.png");
        out.add("http://sticker-cdn.example/303E7ACA22BCB280CF16AF7C5B375A4C.png");
        out.add("http://sticker-cdn.example/310ED85E94CE50C26580C911B6120F5F.png");
        out.add("http://sticker-cdn.example/312CDBE67862270928DF9F0408BE0060.png");
        out.add("http://sticker-cdn.example/3182B71907AED6D39559F719B1A5B184.png");
        out.add("http://sticker-cdn.example/31BAD0547977656B394368BC93AF230B.png");
        out.add("http://sticker-cdn.example/3273F9BA7759F5333ED027346DFE63E6.png");
        out.add("http://sticker-cdn.example/328E65203CAFEF9A12BBCE525C60990B.png");
        out.add("http://sticker-cdn.example/33210A4344F24D661C4399F9854AD316.png");
        out.add("http://sticker-cdn.example/3365ECD90045809E38A0F99C53203033.png");
        out.add("http://sticker-cdn.example/3372A428CA167772DD527F24B2825A20.png");
        out.add("http://sticker-cdn.example/345A969C70B4E56F257AADF7D0B58667.png");
        out.add("http://sticker-cdn.example/34EE8187D24F9B30EE3D65E8E7D03FBB.png");
        out.add("http://sticker-cdn.example/359F2CFAC449221E381C1741D0F17CFA.png");
        out.add("http://sticker-cdn.example/35CF6F70204687F8A98800E64DBB1996.png");
        out.add("http://sticker-cdn.example/35F767B93DE17869F96CD30A4BB58C6F.png");
        out.add("http://sticker-cdn.example/35FB5C7198B01CA524FA47A00431495E.png");
        out.add("http://sticker-cdn.example/362BFC879C2641FE821A4F519B729F3E.png");
        out.add("http://sticker-cdn.example/3646F89F88A19EE604C9E2634FF1E775.png");
        out.add("http://sticker-cdn.example/3678D9B887306792B0E8BDB34B15AB50.png");
        out.add("http://sticker-cdn.example/36F446A5323D28C3D7B1382F23B80654.png");
        out.add("http://sticker-cdn.example/37D9CD2ECBDCB8339C63EF0B991C5713.png");
        out.add("http://sticker-cdn.example/37F922D7B6511C45751051A0099DE55C.png");
        out.add("http://sticker-cdn.example/388DA96FB47A28A686C19A83D22EFBC4.png");
        out.add("http://sticker-cdn.example/38EEB8ACEF7F5A7DB3D7B2B0DAB9D6C1.png");
        out.add("http://sticker-cdn.example/39766AB8A835B7A3CB63216FC792CA97.png");
        out.add("http://sticker-cdn.example/3A1EB6A2E1B04037104A3F07EC3ACF33.png");
        out.add("http://sticker-cdn.example/3A9F9F9A810A2B23414E70A910568D50.png");
        out.add("http://sticker-cdn.example/3AAF9584792BD590EC5286D0CAE7F599.png");
        out.add("http://sticker-cdn.example/3AB94359BE5735FE478B5EEABED6B475.png");
        out.add("http://sticker-cdn.example/3AEB0B9E381AAFFFB88903E919226CE1.png");
        out.add("http://sticker-cdn.example/3B1992209C5F96B19DBDCE2F8649867E.png");
        out.add("http://sticker-cdn.example/3B8B6281ACC0433E6510387B6CD0E98F.png");
        out.add("http://sticker-cdn.example/3BF06F2343A5772251427FABFCD88ABF.png");
        out.add("http://sticker-cdn.example/3C4D36D23C923804E5E1FFEE22459C27.png");
        out.add("http://sticker-cdn.example/3C84FE43599F7D581D86E26A4D20EFCA.png");
        out.add("http://sticker-cdn.example/3C9C57B21330EACF230DD123DE997F40.png");
        out.add("http://sticker-cdn.example/3CB15FA7F49AEBE6B3ECAF2D2B974A6D.png");
        out.add("http://sticker-cdn.example/3D6AC4E40AED511EDED031BAC3298A20.png");
        out.add("http://sticker-cdn.example/3DE1B5AA17C21B8B0E743D9D4BEBA663.png");
        out.add("http://sticker-cdn.example/3E7AB4456CCAF3E0AB36B51D1BF5C5A7.png");
        out.add("http://sticker-cdn.example/3EBBCE39113281459C85BCA5D77CFD4A.png");
        out.add("http://sticker-cdn.example/3FA489198FF5C99D7CFF37B393544961.png");
        out.add("http://sticker-cdn.example/3FD1DBDEFB328017E495FD39A8E798A7.png");
        out.add("http://sticker-cdn.example/413D3C7FD86B7774AE9A34F1B2C3B4CF.png");
        out.add("http://sticker-cdn.example/417E9F87AAB0E5223E3E056AA7E6813F.png");
        out.add("http://sticker-cdn.example/4251B9D81C695D7B33704BD05E4F2450.png");
        out.add("http://sticker-cdn.example/42992F716361C83542A91B958A9D00F4.png");
        out.add("http://sticker-cdn.example/42B32F3F7E2473F522673FB1B6EC04C6.png");
        out.add("http://sticker-cdn.example/42CA6D5D7B1B22343E981E8A91ED3038.png");
        out.add("http://sticker-cdn.example/433742038AA30BAE58D62F2019C38447.png");
        out.add("http://sticker-cdn.example/434CD8119B9A32113552B0CDDDF023C9.png");
        out.add("http://sticker-cdn.example/43744CC95E844D71F0B3426785855CD3.png");
    }

}
