package com.elrirel.data;

import java.util.Set;

/**
 * Known unavailable sticker image URLs, added in batches to a supplied set.
 */
final class KnownUnavailableStickerData {

    /**
     * Adds a fixed batch of 200 sticker image URLs to the caller's set. The set is changed in
     * place and nothing is returned, so the caller must pass a set that accepts additions. An
     * unmodifiable set will throw on the first add. A null set fails with a NullPointerException
     * before any entry is added. Entries already in the set are left as they are, so calling this
     * more than once, or with a set that already holds some of these URLs, adds nothing new for
     * those entries. If a set rejects an add partway through, the entries added before that point
     * stay in it.
     */
    private static void add16(Set<String> unavailable) {
        // Each entry is one complete URL string, and a set lookup matches only the exact same
        // string. The scheme, host, letter case of the hex name and file extension must all match
        // what the caller checks against. For example, the same name with "https" or in lower case
        // would not be found. The entries are kept in ascending order of the hex name, which makes
        // duplicates and the place for a new entry easy to spot. The order has no effect on the
        // set itself.
        unavailable.add("http://img1.snapemoji.net/6F297A9BFDD35D29A1FFC6F561CEDB6E.png");
        unavailable.add("http://img1.snapemoji.net/6F9470EE2B037DCED5F0A61F2EA630C9.gif");
        unavailable.add("http://img1.snapemoji.net/70540437518921437E2BFFE53BA6D80C.png");
        unavailable.add("http://img1.snapemoji.net/707B0C2309F907286D8F7FAAED08B461.png");
        unavailable.add("http://img1.snapemoji.net/70B0DDB5F83AB17D84034F4637551298.png");
        unavailable.add("http://img1.snapemoji.net/70CA25CF08DD52DF633D7548B2C7BC90.png");
        unavailable.add("http://img1.snapemoji.net/71631F94EAE61D9DCEA9083B1C2B177A.png");
        unavailable.add("http://img1.snapemoji.net/7164E39F81867F5BE9D750402CA2D58D.png");
        unavailable.add("http://img1.snapemoji.net/71852D951F50EE50124A30A82A4691D5.png");
        unavailable.add("http://img1.snapemoji.net/7194502D0BD4C996C83D91A17454F437.png");
        unavailable.add("http://img1.snapemoji.net/72157312C940765F08A93996BAE6E1E4.png");
        unavailable.add("http://img1.snapemoji.net/7270CF157EE0F611FBAAA0AFE2C83E1B.png");
        // Extensions differ between entries, .png, .gif and .webp, and each one is part of the
        // stored string. Changing the extension of an entry makes it a different URL for every
        // lookup against this set.
        unavailable.add("http://img1.snapemoji.net/72F86D49DD6D6422C3F7A1015867112C.gif");
        unavailable.add("http://img1.snapemoji.net/73816CBDBA757E13CAF7B9BE6CB0731E.png");
        unavailable.add("http://img1.snapemoji.net/73C0C65997E0189151542FFBC88518E6.png");
        unavailable.add("http://img1.snapemoji.net/73DC92E2D4D727A0B0D34665BDF60BE7.png");
        unavailable.add("http://img1.snapemoji.net/740BEAC06EE1DBAE608E936646EF1296.png");
        unavailable.add("http://img1.snapemoji.net/745C0AACC48B891B6F7F67C5FE0A07B7.png");
        unavailable.add("http://img1.snapemoji.net/74C43776B36E3B9F360466564EA3BF8B.png");
        unavailable.add("http://img1.snapemoji.net/74D0A2F4F0BE0E9EDC1EBB1E6F583944.png");
        unavailable.add("http://img1.snapemoji.net/755F780C196223717F2F3889EBB307E1.png");
        unavailable.add("http://img1.snapemoji.net/7576A33A9C73BD56F41AF5082E7734DB.png");
        unavailable.add("http://img1.snapemoji.net/759FC48776E9120B87BFA18B12C2DB2B.png");
        unavailable.add("http://img1.snapemoji.net/75DF08E48078D4B7AB40C9FA13B3C9BB.png");
        unavailable.add("http://img1.snapemoji.net/76849CCECAB6CBB807DBB50754BFB532.png");
        unavailable.add("http://img1.snapemoji.net/76A99D367D52526314A2882ACA9E8759.png");
        unavailable.add("http://img1.snapemoji.net/76D5B857AA5F214912976D45B2A5ADCF.png");
        unavailable.add("http://img1.snapemoji.net/770D3B171774E1B4920A995A5E8AE0C6.png");
        unavailable.add("http://img1.snapemoji.net/7767D54DF9CA51CA2E5CF495B0D98A9B.png");
        unavailable.add("http://img1.snapemoji.net/7843264F97204F69528904678BF638B8.png");
        unavailable.add("http://img1.snapemoji.net/7863AEF00FA0B6CA68652794D1024C98.png");
        unavailable.add("http://img1.snapemoji.net/789AA4FBC0388E739478FEA685D6A959.png");
        unavailable.add("http://img1.snapemoji.net/7918559D2FAF4203935AADBA79E11E30.png");
        unavailable.add("http://img1.snapemoji.net/795197F5FB402C02FECFD0A2AD4FF6AE.png");
        unavailable.add("http://img1.snapemoji.net/795FEC6B944FB996D9807610256F5AA3.png");
        unavailable.add("http://img1.snapemoji.net/79E4A3446DC93EA06E553BC738A4EC10.png");
        unavailable.add("http://img1.snapemoji.net/79FDE9BD81BA1112FD921F23E0970BDE.png");
        unavailable.add("http://img1.snapemoji.net/7A778B5D2EDA0A2EF5AD1A2332EB2D7C.png");
        unavailable.add("http://img1.snapemoji.net/7ABD491820DFC50CFED0F83D705CC658.png");
        unavailable.add("http://img1.snapemoji.net/7AD6C8BA1A4A090ED063C183A08F338E.png");
        unavailable.add("http://img1.snapemoji.net/7B2A52A6B21DD6AC9073ED1601D0821C.png");
        unavailable.add("http://img1.snapemoji.net/7B6C63B020F71D6FC6966A4B9F48133C.png");
        unavailable.add("http://img1.snapemoji.net/7C30773515B2E1F4990E2A3FA36000A2.png");
        unavailable.add("http://img1.snapemoji.net/7C5072A88B554AD932EAC3E2EBB88B08.png");
        unavailable.add("http://img1.snapemoji.net/7C990B44E462ED5ED30897CBF8A8AFE3.png");
        unavailable.add("http://img1.snapemoji.net/7D95C02DE8EFE4C978308FB3976595DE.png");
        unavailable.add("http://img1.snapemoji.net/7E657FA5FB8D042DFD8FEEEA8A7CB775.png");
        unavailable.add("http://img1.snapemoji.net/7ECC174717EC19E88CF310645E9DE44D.png");
        unavailable.add("http://img1.snapemoji.net/7F30490E581516791C80C360E2D77985.png");
        unavailable.add("http://img1.snapemoji.net/7F4F80BFC46F6FBB47EFC4B7D2747D8F.png");
        unavailable.add("http://img1.snapemoji.net/7FE2759202B362947550FF1FEE3DF1CD.png");
        unavailable.add("http://img1.snapemoji.net/802FDB60EA1705321CE83B3F4E9B4092.png");
        unavailable.add("http://img1.snapemoji.net/808D19705782853C2047D87AD9A7494B.png");
        unavailable.add("http://img1.snapemoji.net/80E88EE3CFC48EDF8F9B9C5930F52CEA.png");
        unavailable.add("http://img1.snapemoji.net/816D547AE930575AA76F87DE7C83800F.png");
        unavailable.add("http://img1.snapemoji.net/81B81F8B642C2C6304069A2AF9C3FF74.png");
        unavailable.add("http://img1.snapemoji.net/821F23C8AEF5A227D48D0E0B0F9FB841.png");
        unavailable.add("http://img1.snapemoji.net/82595770E4BBA54977A9B99907BA99D6.png");
        unavailable.add("http://img1.snapemoji.net/8386A0D339E03EB94BCC6AF78FC67AA0.png");
        unavailable.add("http://img1.snapemoji.net/842FBB39B9587B04251FC07C9A4DC9D3.png");
        // This entry ends in .webp, not .png. Any other URL with the same hex name but a different
        // extension is not covered by this entry.
        unavailable.add("http://img1.snapemoji.net/84598FC8443FA942105FDC822CBC20D8.webp");
        unavailable.add("http://img1.snapemoji.net/84C1E01394C12248590C4A82CD142F71.png");
        unavailable.add("http://img1.snapemoji.net/84F97BDF3D2A25DB0DA4BF432F0D7B41.gif");
        unavailable.add("http://img1.snapemoji.net/855F63919315F2EDC5A8640CF203A5DF.gif");
        unavailable.add("http://img1.snapemoji.net/8599D965CD051B44B1E2027376819282.png");
        unavailable.add("http://img1.snapemoji.net/861028026FC9E1D01ACF52ABADDCC016.png");
        unavailable.add("http://img1.snapemoji.net/86183E53C058ED44CB86866B102D5E26.png");
        unavailable.add("http://img1.snapemoji.net/869EAE832F8CE74E289778A2A2B80D35.png");
        unavailable.add("http://img1.snapemoji.net/86CE24100C052CB802D9E7359126BB61.png");
        unavailable.add("http://img1.snapemoji.net/87878DEEF1DE07ED3C003B509F8A4D74.png");
        unavailable.add("http://img1.snapemoji.net/8792122BBBADB63102CE0505E2CC5CB7.png");
        unavailable.add("http://img1.snapemoji.net/87B5198D1375FB85969435783EFD3F7C.png");
        unavailable.add("http://img1.snapemoji.net/87ED26DA65D4C2DF8E588673885D58C4.png");
        unavailable.add("http://img1.snapemoji.net/882FF0C91398A7C5481333180980D764.png");
        unavailable.add("http://img1.snapemoji.net/8876FC7D567F4E76CA4EC2E1DBFEB5A6.png");
        unavailable.add("http://img1.snapemoji.net/88A0F9C9AA65CA15BE66C0282FD7EC01.png");
        unavailable.add("http://img1.snapemoji.net/88D1D2BE410846E581CC473D86084765.png");
        unavailable.add("http://img1.snapemoji.net/896B51DBA6696E438F2F1B3229C4261F.png");
        unavailable.add("http://img1.snapemoji.net/8A1C176CF04F81B41FDB3150D3FDEDD5.gif");
        unavailable.add("http://img1.snapemoji.net/8AC61FF3FA0AF5CDF61EC957B4E25754.png");
        unavailable.add("http://img1.snapemoji.net/8AF2B8AB3D246A82A402FDB4389D5CBB.png");
        unavailable.add("http://img1.snapemoji.net/8B4C23E74F541537426A52031C7EC147.png");
        unavailable.add("http://img1.snapemoji.net/8C06EEE0E1AD5CDAF3AAC8D8C48B85D2.png");
        unavailable.add("http://img1.snapemoji.net/8C10208225D0B8985283F4C62806C76A.png");
        unavailable.add("http://img1.snapemoji.net/8C5D88897C22890BF1702E5F873609E4.png");
        unavailable.add("http://img1.snapemoji.net/8CD17824C50F3CF37E33F526DC59EBFE.png");
        unavailable.add("http://img1.snapemoji.net/8D2C25D625E31CED6F29B40434E8C5AE.png");
        unavailable.add("http://img1.snapemoji.net/8E6F06DEA84803D32C4F0431FF570E53.png");
        unavailable.add("http://img1.snapemoji.net/8ECA0E84F317C2CF45D57D61BC94A0EA.png");
        unavailable.add("http://img1.snapemoji.net/8EEF1909B76807CA631117D10BC94731.png");
        unavailable.add("http://img1.snapemoji.net/8EF6A3ED5639A8BD91BA838EF01DFECE.png");
        unavailable.add("http://img1.snapemoji.net/8F11AE96A46C92ABEF0A58DFEE62B846.png");
        unavailable.add("http://img1.snapemoji.net/8F6F310DFC2B07E2C4331F50F22C77CE.png");
        unavailable.add("http://img1.snapemoji.net/8F8126D1DE76089996FD03B5A1E72DE9.png");
        unavailable.add("http://img1.snapemoji.net/90098A160091C58E232E7EB41E649BE6.png");
        unavailable.add("http://img1.snapemoji.net/901241262E0FA5A082B42CA351EB32E6.gif");
        unavailable.add("http://img1.snapemoji.net/9027E0D35986E7BB30ECD90F67202CDF.png");
        unavailable.add("http://img1.snapemoji.net/9054FF571F7F85CD416DA0CEDE8935EC.png");
        unavailable.add("http://img1.snapemoji.net/909F14B3A1EF23E3166FEDA3EC92218B.png");
        unavailable.add("http://img1.snapemoji.net/90F3C3E78320E67CFBB771F49422C545.png");
        unavailable.add("http://img1.snapemoji.net/9166BF58769B7C8AD0476CA24A32AD85.gif");
        unavailable.add("http://img1.snapemoji.net/9167D0684141B5EC56AAB419EB4ED52B.png");
        unavailable.add("http://img1.snapemoji.net/9179C7760A536F1AE75E367DE3AD5643.png");
        unavailable.add("http://img1.snapemoji.net/91BA6E6D3A27AA545A27C18B818D83AE.png");
        unavailable.add("http://img1.snapemoji.net/927BE9997E33F25CE299F02C0FDE2C4E.png");
        unavailable.add("http://img1.snapemoji.net/9327C0ACC51D8FF8334F7A22FA632984.gif");
        unavailable.add("http://img1.snapemoji.net/934F9FA35FE6C1B238F12D99542015F8.png");
        unavailable.add("http://img1.snapemoji.net/937C34EF2365C1A22804D072D824E6C3.png");
        unavailable.add("http://img1.snapemoji.net/939E8686D7007E6E8D1402EEB7FA3E2C.png");
        unavailable.add("http://img1.snapemoji.net/94DBB9D4E06E373722AA73C88383CA6D.png");
        unavailable.add("http://img1.snapemoji.net/94E110E2833FA356662859A9EA24037C.png");
        unavailable.add("http://img1.snapemoji.net/9506739FD73F459C51314703131CF30E.png");
        unavailable.add("http://img1.snapemoji.net/9559B448B2325B156C4A532F4E785758.png");
        unavailable.add("http://img1.snapemoji.net/95F1CB57FCF2B97AF4C2D82DC24D96D9.png");
        unavailable.add("http://img1.snapemoji.net/965A18059095FC724E7635292F4E9DE2.png");
        unavailable.add("http://img1.snapemoji.net/96608026C0BA86F5819743AE245F950A.png");
        unavailable.add("http://img1.snapemoji.net/968910ED029E15C9D54C0DA76F7FC591.gif");
        unavailable.add("http://img1.snapemoji.net/97120B6E5E29284181404D56AA54C19C.png");
        unavailable.add("http://img1.snapemoji.net/9758C9FE1DA6DB55EBEE15ABDA6EB29D.png");
        unavailable.add("http://img1.snapemoji.net/977BF7FC0427C384FBD0DB5F1B94D0B8.png");
        unavailable.add("http://img1.snapemoji.net/97BD7B890397836F13A029D321153484.png");
        unavailable.add("http://img1.snapemoji.net/9829807B1434ED1A4A26EF60CCBCBE1C.png");
        unavailable.add("http://img1.snapemoji.net/987EB5013F699003E0CD812116BB4C20.png");
        unavailable.add("http://img1.snapemoji.net/98B7F259770EE35D7C4692A0BB5676B6.png");
        unavailable.add("http://img1.snapemoji.net/98F77913E2CC00EB2CC1772AC1F2D790.png");
        unavailable.add("http://img1.snapemoji.net/98FCFC49B5382CA1B7DF1968F6EE7DA4.gif");
        unavailable.add("http://img1.snapemoji.net/997E6F17E00E49A94C10B26806D8DF1D.png");
        unavailable.add("http://img1.snapemoji.net/99F230692CC6E852F9675844385E5F0D.png");
        unavailable.add("http://img1.snapemoji.net/9A072CB8460FF15F264B4666B00CED92.png");
        unavailable.add("http://img1.snapemoji.net/9A8F7104B965736814AA77B9DFD8A41A.png");
        unavailable.add("http://img1.snapemoji.net/9ABB281DD69E31D6343C2ABBCCFD9E6B.png");
        unavailable.add("http://img1.snapemoji.net/9AC6275115255D23B45AA91B6EB30327.png");
        unavailable.add("http://img1.snapemoji.net/9AE3224139A17DDEC9C7210BA855EDF0.png");
        unavailable.add("http://img1.snapemoji.net/9B03549CD5AC95C617726A2746811D8F.png");
        unavailable.add("http://img1.snapemoji.net/9B4973250BE8FF2012100664F26A0485.png");
        unavailable.add("http://img1.snapemoji.net/9B96637C720D04E399FB9E28AA0CFB03.png");
        unavailable.add("http://img1.snapemoji.net/9BB5AB37E1ABAF0C2ABD44D4BA8F5563.png");
        unavailable.add("http://img1.snapemoji.net/9BD59E934A143621439FF92539EFC70A.png");
        unavailable.add("http://img1.snapemoji.net/9C0C2DDFFA53F5028927A6B2A26B6385.gif");
        unavailable.add("http://img1.snapemoji.net/9DE97F88DB635EEA2B1EAC3866E644AD.png");
        unavailable.add("http://img1.snapemoji.net/9DF8406115A9537796681F2D8BE7F21D.png");
        unavailable.add("http://img1.snapemoji.net/9E0D6EA0EAEA4FB742BB7C9A078FD995.png");
        unavailable.add("http://img1.snapemoji.net/9E2F50CD4BE8683FA8A4D7C9A12C3478.png");
        unavailable.add("http://img1.snapemoji.net/9E6E30B94F7E4C5C4D6B4902B4F95D27.png");
        unavailable.add("http://img1.snapemoji.net/9E7B619CD5A4D493F96326F4F145A9D4.png");
        unavailable.add("http://img1.snapemoji.net/9E7CCCFE5FD5902612CFF625F97F7CD1.png");
        unavailable.add("http://img1.snapemoji.net/9ED72DABA0DB8F7FA30E200F0E9A64C6.png");
        unavailable.add("http://img1.snapemoji.net/9F58E2BF8C0A8C8FA42826396C042EFE.webp");
        unavailable.add("http://img1.snapemoji.net/9F66ACE39A2F1FF369D72F7E6420FBD4.png");
        unavailable.add("http://img1.snapemoji.net/9F7B89A551E7F0E3C06A49F1306A85BD.png");
        unavailable.add("http://img1.snapemoji.net/9F7F195E0DD6433358E1A9D39EA933A5.webp");
        unavailable.add("http://img1.snapemoji.net/9FB6338CE9E21563114C2A78BE8B9DD3.png");
        unavailable.add("http://img1.snapemoji.net/9FD57E483E55C78046FD88CFCC0A348D.png");
        unavailable.add("http://img1.snapemoji.net/A060CB5675E68A0D14EED42A2C7A6DD2.png");
        unavailable.add("http://img1.snapemoji.net/A094FA29AAF878F0952F5AD017C78235.png");
        unavailable.add("http://img1.snapemoji.net/A0A687E87E5E85BDD0D002C32BB228EF.png");
        unavailable.add("http://img1.snapemoji.net/A0E8C09B16BD298970BC628B390E4956.png");
        unavailable.add("http://img1.snapemoji.net/A129F28E085837E1AD8E6E55856E8711.png");
        unavailable.add("http://img1.snapemoji.net/A1304F0C496072DCE4EE1A2FF8DBEF8E.png");
        unavailable.add("http://img1.snapemoji.net/A1525C24BC40883CD0006E929EC43EF6.png");
        unavailable.add("http://img1.snapemoji.net/A17B5DFC6E05EB464836EEA5A255274F.png");
        unavailable.add("http://img1.snapemoji.net/A1B007DF989348C112AF1F65F6905709.png");
        unavailable.add("http://img1.snapemoji.net/A1B742BF7C7E57B9902E6D3506C1D0FE.png");
        unavailable.add("http://img1.snapemoji.net/A1CEB1FF759F202938C96BB3BCBFC79C.png");
        unavailable.add("http://img1.snapemoji.net/A1D644806F372DC3F42F1DE0CEEBAB1D.png");
        unavailable.add("http://img1.snapemoji.net/A1DD40A89D303CA23751F8424386B9D9.png");
        unavailable.add("http://img1.snapemoji.net/A22808A9C2596196734E392DDDCFE0E2.png");
        unavailable.add("http://img1.snapemoji.net/A22B502E96A5BC7363B32905C4026740.png");
        unavailable.add("http://img1.snapemoji.net/A32393F45689BB38B1011E908FC49FA2.png");
        unavailable.add("http://img1.snapemoji.net/A3A7A1F2A8A0C71E27BB453921BD1DC0.png");
        unavailable.add("http://img1.snapemoji.net/A3B2994265DA79B7F615B503CE394852.png");
        unavailable.add("http://img1.snapemoji.net/A44D551943AC69ECE766DCBC3CA6674B.png");
        unavailable.add("http://img1.snapemoji.net/A4BDAB8AA6E4AF32108598B12D60719E.png");
        unavailable.add("http://img1.snapemoji.net/A4E3A6094100A2475DF453975A3E6B94.png");
        unavailable.add("http://img1.snapemoji.net/A546B93867E29EE4DD670E04379C3A0A.gif");
        unavailable.add("http://img1.snapemoji.net/A577674C03EDD5E30B2A6FF057F1C7CE.png");
        unavailable.add("http://img1.snapemoji.net/A5CB216999AAAC5F627C949C17219903.png");
        unavailable.add("http://img1.snapemoji.net/A5FB269CE3D049CF5040D49CA90903EA.png");
        unavailable.add("http://img1.snapemoji.net/A61FBFE8FE87414CE85CC9F9BA546621.png");
        unavailable.add("http://img1.snapemoji.net/A63CB9FEBA1B8E54C34F4060BF986052.png");
        unavailable.add("http://img1.snapemoji.net/A646B4E0396F5410E2FC76BFAD8EE636.png");
        unavailable.add("http://img1.snapemoji.net/A64F570DB47859DB3D622638C013869E.png");
        unavailable.add("http://img1.snapemoji.net/A6509EB368D2DA880CBCB3BFD1D988AD.png");
        unavailable.add("http://img1.snapemoji.net/A684A38BC0F02025C0E12B1B98EDAB6C.png");
        unavailable.add("http://img1.snapemoji.net/A6FE3D07D350A8ABEE0FB4C08BB735D4.png");
        unavailable.add("http://img1.snapemoji.net/A75DEF12C300080B6EEB8C936D44623E.png");
        unavailable.add("http://img1.snapemoji.net/A820A9124166BC5A3EF9F0DB6CA27F08.png");
        unavailable.add("http://img1.snapemoji.net/A906BAFDE1F1F533E7009E0C8DB8C880.png");
        unavailable.add("http://img1.snapemoji.net/A907856B1E422F49CBD468DBCFCACD07.png");
        unavailable.add("http://img1.snapemoji.net/A9AF144CBF010C1784F44B5C87BEF7BE.png");
        unavailable.add("http://img1.snapemoji.net/AA02A9F8E3382B6179788D07A935F865.png");
        unavailable.add("http://img1.snapemoji.net/AA6A2FDA81DE46F5BDE1EF06A79CE0C7.png");
        unavailable.add("http://img1.snapemoji.net/AB3793F646B654ECA760090702757AAC.png");
        unavailable.add("http://img1.snapemoji.net/ABB7D9D740014CEC2CFE7890DAF05E46.png");
        unavailable.add("http://img1.snapemoji.net/ABDDEC70F1B745141E9F2932980B5E3D.png");
        unavailable.add("http://img1.snapemoji.net/ABF536DA60B1D23DE71346D6631A9741.png");
        unavailable.add("http://img1.snapemoji.net/ABF6523D4F083256F8D71712C34FFFAB.png");
        unavailable.add("http://img1.snapemoji.net/AC324AA5771B26F6A8F1FA03EBCB6EA3.png");
        unavailable.add("http://img1.snapemoji.net/ACA8DCFE1F2D8BD677F2F332D7B55D73.png");
        unavailable.add("http://img1.snapemoji.net/ACC6D9384D2F6E3A3298C7F10645A0AC.png");

    }
}
