package com.elrirel.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds a fixed collection of sticker image URLs that are known to be unavailable. Lookups against
 * it compare whole strings exactly, as String.equals does, so the scheme, host, path, letter case
 * and file extension must all match for a URL to count as listed. A URL that differs only in case,
 * or uses https instead of http, is not found. The class is final and package-private, and its
 * methods are private static, so the list is read only through code in this class.
 */
final class KnownUnavailableStickerData {

    /**
     * Adds one batch of the known unavailable URLs to the given set. The entries are spread over
     * several methods of this kind rather than placed in a single one, which keeps each method
     * body at a modest size; how they are split between batches carries no meaning. The set passed
     * in must be mutable, since this method only calls add on it. The entries are written in
     * ascending order of file name within each host, which makes it easier to see whether a URL is
     * already listed before adding it again. A new URL can be appended to any batch, because
     * createUrls merges all of them into one set.
     */
    private static void add9(Set<String> set) {
        set.add("http://emojis-10065604.cos.myqcloud.com/EDE88FDB97686A5F3FB9F8089AF7E43D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EE5A23BB62FB49E1569C2CAB0FDEC5F7.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EE7C8267DA116A77CA53ADCD63D2582B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EEB38A5BBD233AF7F2E6B9479EB14FB0.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EED05A64049C20D460E64A9C3B362784.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EEE54C0C239E22E3385FF3B1A7AD3B88.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EEE5F3D0C1A0863FEBCE9ACA616DC945.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EEEE2F2B1EB1A642F2BAF4370D5967F5.jpg");
        set.add("http://emojis-10065604.cos.myqcloud.com/EF2FBA8F862C909FA437FFEAA9BD79DD.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EF4D54BE0B3CE7593015B5EC7E678265.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EF7B42ED0EBA42CBABDB082337F833AF.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EFB009FB16DC34CF10BEF6760F30B4B3.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EFC12E3F369C1DD49345DE8192557CFC.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/EFD81C71FFD784B60AA5292F9256AF1B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F004B23FDD6C2BECCA63545E497CD8EE.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F00A54C181AAF90CED2AD594039D0DF1.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F042DD6982C15F1F182E4173B54A6FC0.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F0943CBB0406EBBF3838266EA545865E.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F0B23B908499B093EBC65EF1D9D4CDF7.jpg");
        set.add("http://emojis-10065604.cos.myqcloud.com/F0E9EB783E7F98030221D6FC95EC9D04.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F10CD22103AA89D87618FDC445099C18.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F132892951F54AD9B09F5F40A410CA53.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F15FE26A51FA8C3495A398583631A06A.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F185D3626AFE03F3418D09CA111B5DD0.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F1C079EB0F42BBAC68EE6DB9470EBBD6.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F1CCAF00194AA9C5BD6026A025590A6E.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F1F43CABD00D39771C9B6891AC44E54B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F2205975BB227D2222C8F2CB231480BF.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F25796AD81E2C16E4CB3873F00646CB3.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F299196A1D3946D41CFC275228A0CEB3.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F2CBC0449C31FC0CB0C067528DEF4337.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F2CC522998FA92EA69D4C1792C5DE598.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F2F811BCA2FD007798DBC6ED91539482.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F306841A463B1231754DBBABB172AED1.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F33E21638C834EF002A29A1A03DE6FB3.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F3724F272C06756979BC7383C8255F5C.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F3A67E6B359B914ADB0D808B29FD95BD.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F3E91500CFF18A3710C9FAA6805CC81B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F416DBE42CFF0B6D88D01C64F876A1E2.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F41F7BC3B498A04904BB0742E2FDBFF4.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F43FBF476A5F794D7A1626288DB10222.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F466C799C1B137342DB3185AE8044C53.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F49A1FDADEFFBEDE16A609D4CD4AB5B6.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F4D8B168184450B0B02A91D95C770A36.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F500BE169E9C8A44F81B4F7111DC4530.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F530B7B22692BC3897934D7A59778BF6.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F55FA97B2DF6757F57A43005312DFD21.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F59C4ADEFF6384CB7C6023E826EBEE01.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F613B034B4E024E19DDE37EC6B84CF3B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F64C4336487DEC9FAAB0760CDB287DEF.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F683CA767247E96AA8E3CD2527754E41.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F6BC62F8183BB707D807FE73F9D3475D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F71EF360AC968BA129B8F7646D1A8FCA.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F74AAD21C00BAFADC0BF5492BE23D863.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F7522DB4EF7C675BABED22EA4F064651.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F79813C534B9712A59B63371BF446E67.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F7D2313F5A01DD41731269C55371150D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F7FFE24076EECF5AB8A83985E1AC6C49.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F83E5A0C9DD1B5A57D3281B3B7731415.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F87054C3EBF872700E470555D5AFB1E9.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F8719A9F78A12278C601190C062D09B9.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F8907217C90575D96D720EB3A4CCB0D7.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F8AD4298DB7E395F8E59966EC57C7918.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F8D9A82713249E7642DD68053FCD8513.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F9074BE80B0785635B08B963349FD68E.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F93628A86997FEC1A59B7796891AB60D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F9A4A5081D51B45C0D0A6123A8419207.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F9DFF56D1E9BC5E982CE57F3CDB6160D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/F9F9B4BEA4130A9D75B5EB07F36A0244.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FA5C23A31FA964BFCF1A7E7C9750E08A.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FA9A46F046C9A10B76497FA23829F78D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FADDCFF3496902A8C0C57843CB2437F4.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FAE7E8687D678F6CE4F5E755C20037CC.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FB23EAAF06DEB2EEC57CF3666115F730.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FB75C05736012EE118CACCA9CA33ED7F.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FBAAA10808F9460C6643E5763BE00336.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FBE454827F0A5F277DD4B22D21F61058.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FBEFCE1CB2E062B40AAC9B66CDB0D248.jpg");
        set.add("http://emojis-10065604.cos.myqcloud.com/FC289AC03E2925A87E9A4863F45C4658.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FC450AFEE09FE59CB41E9FD5286509B8.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FCB4685A45A8A0399E6E772F3AAC8F80.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FCC5D3CF2868C21874CAC062E2DBAB02.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FCD61878164DF606C92370C44FE6BD1B.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FD18160E1652414F06857C5D5EE048DB.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FD58D058E111EBC8A22338668409720D.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FD5DAC1EBAC69F80684E14A7E57BD0C6.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FDB482BBAE5BFB7604BE2DAA8ED30B54.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FDDCD25A316F932B48C861C04AB678AF.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FE2184B01CACE98B7A486F37057AD125.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FE4A3D403C4C5A52C7945DA07C582F8F.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FE58C65ADB29BB40B7E0E77B5479EA84.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FEAA3C54ED25AC5766D8BA103CB2F991.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FECB3C123DC3855C4CF5C101D135FAD5.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FF19463F8257940B143E3EFE9B3B6BD1.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FF4E1A8155FD0C109D8171A95C5AEF9D.jpg");
        set.add("http://emojis-10065604.cos.myqcloud.com/FF518CC76920C4A16518E3A1AF297A07.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FF6446B7EE00048871B6D90DAF53C17C.png");
        set.add("http://emojis-10065604.cos.myqcloud.com/FFCE9E4C43AA01D18F5C854B47A866F9.png");
        // Entries from this point on use a second host, and their file names start again from the
        // lowest value, so the ascending order holds separately for each host and not across the
        // whole batch. A lookup has to use the same host as the entry, because the whole URL
        // string is compared.
        set.add("http://images-1253115685.cossh.myqcloud.com/0063879CAB17689779CF76C7BAF4F5BE.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0078E57167893A23B43CE8791E7B1D70.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/00CCC50E83465E5FB1E40471B14288FB.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/012DDC7E1501FDF7B6549BD788D4D115.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/01428398B2DE5319FAF6BCAC3E95A33E.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/015A487380DB5C82018D326DDE4C2C38.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/01AA285E84C9A3CEC2F8E437E4E79456.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/01EBF88FC1E3CE78595FE7832A27A678.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/02B7FE5B53228CADE8DC48BEBDB4CF57.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/02F4C96776F3EA63CF9AD81B4686A34E.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/035A84C23096A56F06EEC44C966BC463.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/03A983C2293F5855D6D05281E88BD75D.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/04831662CC549A2F93A0F6FFFF323FC7.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/04C03A58BC89D1FA60A7D90CAAB87794.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/04C8601312909D59DA9C441940F3B884.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/04F3A62F067E58DB014666B0C4FB17E7.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/053C085ACDE502A22804393AE7E3FF9B.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0574992EA580F0CE496E9EC97850AEA5.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/05D01397E09C4A78C584CAD649D6F5B1.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/06A7626DF785377D2DC3DF14ACDF39DB.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/07151C346C01CE1ED5BE44D09F8D8AA7.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/073F47AEAA6A25D38170B6B6BF99194D.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0747FD75DBD81E6C98A830E0B419F2A0.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/07660077C784960DF82378C1DC8DF86F.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/07731C6C79C726E24FEA9B0295401118.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/079BB0510D6F0322376E891F57E5DCFA.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/07EDD16E98710A113D375DACE8F6445B.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/080FCEA5754ACFBCCCCC50E9B507CF48.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/087A2B0AD74961E0984A0036853EE93D.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/089DFB209E4D20814085D5741D41CD73.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/08C65F8BB46C359F7DDDD6F2C7B1DDAE.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/08CD5BD90CDF7A01D8A73AA87B91B894.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/08F7AF0B1DF4AD72A9A2DB2B57F5D6DA.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/08FFCDA72B328D5C8D0118A984F6F764.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0965B24DCE3B2ED508C0A135C8112CB5.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/098901ACE646B2EEB5E532106FC38D99.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/09F7AE27015DD2E2268D024007E326BB.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0A0F3CE9897F960B6AA650ED0BBFAB64.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0A3BFC75D2746F2F7A25CE40E29D5148.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0AE9D95F84E0E213BA48EC76A5ABD6DC.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0B376552B2A35969AB2719710F4F4F96.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0C7BB835DAF80077453FD357E6802915.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0C985EC7034E8FE881C3715C74BCFA75.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0CB2766BE1A97A2FDB5DCE88120BAB52.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0D3A1223115AEED1F4C502BEA38B014D.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0D5AC586A36AB1AD5796285446AD9B66.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0D709981A22A394AE65DE9349A01BFB0.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0DC56D1B6133F3E6D2CE0534B0D704A8.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0DD9F00DCE39B6FEF62D4E156262724C.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0E022D44E3AAD7AE07E59D095BD85F74.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0E11388F9AAEA5697A8B0222C58ECBCD.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0E43F12D67E8B81F4CF69605E6FF53D6.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0E82E14435BA892E18E6357E54C09414.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0EFA762E40E809A78F5DB11D432675DB.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0F3BBD63EC6D17875C193A1EF4C33237.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0F719AB433C8167547B7D496CB395B14.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0F77B8BAD8538F79B9EF50E43D63C8ED.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/0F7F90ECF1024858FE6E2E82C4578FB7.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/103A60B391FAD55AC5022A7EE892A69E.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/108B1D7701E66CFB63B46DC7E2BEFF57.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/11384A9757DC1F34BD7659446B7AFA79.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/11738480B3B23358A20358EF46A166B9.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/11A983AA249FC673C08F3F7708787551.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/11EC5DFA695665D5BB1FA522422F2057.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1211C1009B65A616719014B4BC84CD3D.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/124F96898C51C034CD7B59493C15F4AC.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1292FC46AED75B9C3759DA15299A52E9.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/12A7934DFCE471D35B7901AFAA574A69.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/12A97A7D3EF7E33EDD70C5272481A910.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/12F2011873B07A9F701B43DCC61B82A7.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1326778A283B12370BFBD0F83A564E0C.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1344326ED8313F136B1D26D2FC4551E9.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/13DE6FE6A9E18D29B28EC75043BE1DEB.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1432BD534350518A6C6F884AD4253D34.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/147E7FD9297DD16B56CA5AA5B101515C.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/14C281299CE723AF4D5CD78D5F46F75F.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1544762EE4F7BE6830FC397E10B68F59.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1564A0732E83339ACE9708EDAE1E6888.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/15B266A25EEB48416CB156D0E4DA50D0.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/15E87E7B77A3BB3C63547C999F1508F2.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/16273565455F7706FCC6B9CE08AA89A3.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/165A7A89851AF80AB72C9B3070A697A2.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/167BBA3440B1642CF14D0D9017609A2A.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/16FDAA55FC6C740080265738F38C64E5.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/17C48B1E1D01523E857B378B596316B9.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/189EF2FEA93B4D346AB1F5C3DBA1966F.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/18B96DB3FD12C214E6878B082F33CF1C.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1911163AE5B6C815E8A88C5FEF876F89.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/194C5FD9B8F660F039B2A034363C5CB0.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/198280CC2BA9EF0D3FA66662558180D8.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/199389808219A7CA51845AF1DDE400F3.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/19F914EF0559B11A2AA393127C1D835C.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1A3BC291174308BFCF568004AE2660F6.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1A558D436CA1EE84B09E6C85F21DAA8E.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1A805EB670ABB6BFD11C105F890ECAA9.jpg");
        set.add("http://images-1253115685.cossh.myqcloud.com/1B156E1D4E6344C01A7AA5FDEF2A9D5F.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1B2CACCE00D33724507FBD23A82C2B57.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1B624ED0D19ACAE5F01E725CF45424FF.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1BE003310D1ABF3000D511FE08FC0808.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1BEDAA436C9195D0DBF8B1E4C65274E2.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1C783344042AC9572A800CE709218E11.png");
        set.add("http://images-1253115685.cossh.myqcloud.com/1CEAC27667A593A9D258A82917B34F59.png");
    }

    // Collects every batch of known unavailable sticker URLs into one read-only set.
    private static Set<String> createUrls() {
        // The set is filled through a plain local HashSet and only wrapped at the end, so every
        // batch can add to it freely while callers only ever receive the read-only view. Any URL
        // repeated across batches is stored once, because HashSet ignores a second add of an equal
        // string, so repeating an entry changes nothing and does no harm.
        Set<String> urls = new HashSet<>();
        // The batches are called one after another on the same set, and their order does not
        // affect the result: a HashSet keeps no insertion order and holds the same members
        // whichever batch adds a URL first. A batch that is not called here never adds its URLs,
        // so a new batch method only takes effect once it is listed in this sequence.
        add0(urls);
        add1(urls);
        add2(urls);
        add3(urls);
        add4(urls);
        add5(urls);
        add6(urls);
        add7(urls);
        add8(urls);
        add9(urls);
        add10(urls);
        add11(urls);
        add12(urls);
        add13(urls);
        add14(urls);
        add15(urls);
        add16(urls);
        add17(urls);
        add18(urls);
        add19(urls);
        // The unmodifiable wrapper stops callers from adding or removing entries; any attempt
        // throws UnsupportedOperationException. It is a view over the local set rather than a
        // copy, which stays read-only only because no reference to that local set is kept once
        // this method returns.
        return Collections.unmodifiableSet(urls);
    }
}
