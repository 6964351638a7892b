package com.elrirel.data;

import java.util.Set;

/**
 * Holds image URLs in batches that each add to a caller-supplied set. The class is final and this
 * method is private and static, so it only fills a set passed in from inside this class and keeps
 * no state of its own.
 */
final class KnownUnavailableStickerData {

    // Adds one batch of image URLs to the given set.
    private static void add2(Set<String> set) {
        // Lookups against these entries only match the full string exactly as written, including
        // the http scheme, the host, the upper-case hex name and the file extension. With a
        // HashSet, an https form, a lower-case name or a trailing query string would not be found.
        set.add("http://sticker-cdn.example/81A3F805829BA415DBD068E4114B86EE.png");
        set.add("http://sticker-cdn.example/823B1872E436356063674D74E4FE0559.png");
        set.add("http://sticker-cdn.example/826CA4354CCA43698A05C3D9E0662FD0.png");
        set.add("http://sticker-cdn.example/82A0CA846D09A1DDDFD70EC1C8EBDF0C.png");
        set.add("http://sticker-cdn.example/82AECD499C23D25F705B9804E7DF6EBC.png");
        set.add("http://sticker-cdn.example/832B4405220D153F9CFA3E8B90745C17.png");
        set.add("http://sticker-cdn.example/835EB6477B62DF993CB5141FF52721B7.png");
        set.add("http://sticker-cdn.example/836DA1A75E307D2A437821F1AF74D89E.png");
        set.add("http://sticker-cdn.example/844BA3DACF1D80E0F3FFBCD85FA97EDB.png");
        set.add("http://sticker-cdn.example/84991B30497244BC6AACAAE186471334.png");
        set.add("http://sticker-cdn.example/84FA00E6D97E07555F18420DE5629B9B.png");
        set.add("http://sticker-cdn.example/851FF2FB74BC01C73914F2C2AFF3A8A8.png");
        set.add("http://sticker-cdn.example/852A3DCC24397FE331898853FAF7BFBE.png");
        set.add("http://sticker-cdn.example/853771904A737B5CA06319BE2448AD46.png");
        set.add("http://sticker-cdn.example/85486404B5264FD0B28B36EF31BA62F7.png");
        set.add("http://sticker-cdn.example/857A4A5FEE3420EAEAB9F9BDBFE2B853.png");
        set.add("http://sticker-cdn.example/85BA757A315E84D99C4469A53E605BFA.png");
        set.add("http://sticker-cdn.example/85EFC17795475DE6920DF67E4C877AC0.png");
        set.add("http://sticker-cdn.example/8663C80AA3B2734D36C100FBB4AB419F.png");
        set.add("http://sticker-cdn.example/86A611FEBC10C36D33DE0441063D02DC.png");
        set.add("http://sticker-cdn.example/872C07FB0F6B80EC3CD60EED08D21B5E.png");
        set.add("http://sticker-cdn.example/87E39B16784FE552C488671E8C6228F7.png");
        set.add("http://sticker-cdn.example/886B7D8FB4642A66A69FA510E32FC120.png");
        set.add("http://sticker-cdn.example/893DBC4D10FFEE679FC700055AD220E5.png");
        set.add("http://sticker-cdn.example/8945301D05E207D897BA5F7A431D3E07.png");
        set.add("http://sticker-cdn.example/89DE11F5E745BF6CB2C9796EB913ED38.png");
        set.add("http://sticker-cdn.example/8A638FBE98B94DA973F35F38C2E2BE55.png");
        set.add("http://sticker-cdn.example/8A6E82C7DE910037D2B91B90913DC4D8.png");
        set.add("http://sticker-cdn.example/8A79F74B616E743BAA80319E23A7A23A.png");
        set.add("http://sticker-cdn.example/8AB29BE90A3DDBF0EC402C302CC72D82.png");
        set.add("http://sticker-cdn.example/8AF907A2ED9F5B32991611CB67D0F158.png");
        set.add("http://sticker-cdn.example/8AFCCC442F1893F8984A115BBCA2F62E.png");
        set.add("http://sticker-cdn.example/8B017FDF8E4A5D0A414376392D81A853.png");
        set.add("http://sticker-cdn.example/8B06B41DEA35F4776147BB42DBFB62B6.png");
        set.add("http://sticker-cdn.example/8B59A6161205F4C4AE5FA806EE1F5913.png");
        set.add("http://sticker-cdn.example/8B82AE07B825D074ED4FA61BA79A1C20.png");
        set.add("http://sticker-cdn.example/8B8802A9CC685BD62DACB6DFC0982701.png");
        set.add("http://sticker-cdn.example/8BD5184C50C25E54003B544DCBFF41AA.png");
        set.add("http://sticker-cdn.example/8BF9F336A4F3491C119F0EE5EFE1247A.png");
        set.add("http://sticker-cdn.example/8C16A72657F070ECA9EACCC483632BFD.png");
        set.add("http://sticker-cdn.example/8CCD0E6477D587AEE51D61C385A66DE4.png");
        set.add("http://sticker-cdn.example/8D0610F13FC3E89FE49AC0F1FEFD9C42.png");
        set.add("http://sticker-cdn.example/8D78572DCD583660A1BB85CD5065AE17.png");
        set.add("http://sticker-cdn.example/8DAF5869D26CFE6CA731391CCC5E459B.png");
        set.add("http://sticker-cdn.example/8DF1461B6B2FD7F67316619C2C32A2BE.png");
        set.add("http://sticker-cdn.example/8E4E6937E3310410A88082CF5C39CAAA.png");
        set.add("http://sticker-cdn.example/8E72D59C8C642B11E64BD5D523E2D758.png");
        set.add("http://sticker-cdn.example/8EAF8BF008A109E2E68BE6D922E67A50.png");
        set.add("http://sticker-cdn.example/8F17A2512B1500130C755DBD2ECB2954.png");
        set.add("http://sticker-cdn.example/8FCB3B9BAA0E248BE18A435C1FCD60C6.png");
        set.add("http://sticker-cdn.example/8FF657E08C4094BC1474D8234D175C31.png");
        set.add("http://sticker-cdn.example/901F0703C4166F86CBC3E010945C86C2.png");
        set.add("http://sticker-cdn.example/906D4BADCFBD148A25F5159DBBC77220.png");
        set.add("http://sticker-cdn.example/90E9C59130CAC44D897181EB27AA4E2A.png");
        set.add("http://sticker-cdn.example/91036CE4A74CE175E71C0B6D3A46CD4B.png");
        set.add("http://sticker-cdn.example/91400F63066B8023A80CA455FDE19111.png");
        set.add("http://sticker-cdn.example/91711C5C874698B0AC9FE9E3160577FD.png");
        set.add("http://sticker-cdn.example/91BDFC1D0D69A6462169CB0B73BE2380.png");
        set.add("http://sticker-cdn.example/91ECF62170604B50352693809FC0687D.png");
        set.add("http://sticker-cdn.example/92496628428C75F6119521E5060DEE2F.png");
        set.add("http://sticker-cdn.example/92AF14D465CBBB290F961B58AEA5A6F9.png");
        set.add("http://sticker-cdn.example/92EBB6C507341BA510513CE840847AA9.png");
        set.add("http://sticker-cdn.example/93203A855BD3284E693AD2A73C039C6F.png");
        set.add("http://sticker-cdn.example/935F2CC7BFAD76FA6FE737396F386C40.png");
        set.add("http://sticker-cdn.example/93DC05E4CC229254910E777BF75E9A31.png");
        set.add("http://sticker-cdn.example/94894BF2DEA4320CC4C2172D9A036DE1.png");
        set.add("http://sticker-cdn.example/94935B8BFAF05B9972366307306129B9.png");
        set.add("http://sticker-cdn.example/9495DC1CB757A47145B2D2F167859E75.png");
        set.add("http://sticker-cdn.example/953C6123DDC24B3A1942D2C177651B23.png");
        set.add("http://sticker-cdn.example/9632DE982385717AB355B577CB4F2990.png");
        set.add("http://sticker-cdn.example/96614B32EB4CA2EC1A4972EDD22D0B05.png");
        set.add("http://sticker-cdn.example/966F986E954EE2978686AE87FF02450E.png");
        set.add("http://sticker-cdn.example/96AAA1A05FF0267CD6E67CFFF03AFA01.png");
        set.add("http://sticker-cdn.example/96ABBDF345DBFF956C4207F240585ECE.png");
        set.add("http://sticker-cdn.example/9721E6930B108FFA4B1FB1481BDFD739.png");
        set.add("http://sticker-cdn.example/9741EB79DD751B631C456C661280DD72.png");
        set.add("http://sticker-cdn.example/97716FE8B4E9D6DB435B719B3475916A.png");
        set.add("http://sticker-cdn.example/97D8A7C0D7AC418A74DB6A0D6C106F0E.png");
        set.add("http://sticker-cdn.example/981D31C3DC506D34A0729C1EFC8B5350.png");
        set.add("http://sticker-cdn.example/9841F4C4D894364C1548ECCBAD78A6AF.png");
        set.add("http://sticker-cdn.example/98A5E594F5263A1609ECC797AFDD3EFA.png");
        set.add("http://sticker-cdn.example/98C390BA9EA51F73E0A958DD13609CAC.png");
        set.add("http://sticker-cdn.example/98F47B2101C2E7A49B62234083DFA138.png");
        set.add("http://sticker-cdn.example/9931EC41DA0B7E8FFEDD4A975644AEE4.png");
        set.add("http://sticker-cdn.example/99DA7BE592C33CA8FE7F1FCB41DD0FD5.png");
        set.add("http://sticker-cdn.example/9A1886A06400943683AA568AFBF50ED9.png");
        set.add("http://sticker-cdn.example/9A53FA0C1FB7C6A3652BFA6B7462BE3F.png");
        set.add("http://sticker-cdn.example/9AA17C04F84491251C7BA3975E2AB94A.png");
        set.add("http://sticker-cdn.example/9AC480F83CDA8BEEC58591CFE4469870.png");
        set.add("http://sticker-cdn.example/9B25CEBFF95FAC1577E37D5FD5A976D8.png");
        set.add("http://sticker-cdn.example/9B5CD3C7313F2845C49BE7B3C07E01BD.png");
        set.add("http://sticker-cdn.example/9B860E0FBEFF9ADBFEEBDEDE16A0D0D5.png");
        set.add("http://sticker-cdn.example/9B9414595724D8738DC0923AB0D66FA3.png");
        set.add("http://sticker-cdn.example/9B988F3AD5A84C6F8EBD6000ED4AABA5.png");
        set.add("http://sticker-cdn.example/9BD59602C755BF0CB2A0A957C5341A02.png");
        set.add("http://sticker-cdn.example/9BF0A7BF8BAB141099F48B15EC348C06.png");
        set.add("http://sticker-cdn.example/9C0A82958D15208C88F1328CF2AB88EB.png");
        set.add("http://sticker-cdn.example/9C6C78DA70E5620544E129AF3D9A8CD5.png");
        set.add("http://sticker-cdn.example/9CA43632566BA484A714057135F455A2.png");
        set.add("http://sticker-cdn.example/9CAB1CB55604363089DA3A3EF00F700B.png");
        set.add("http://sticker-cdn.example/9CD7F7A63A8C6072A5BEE430636C74FF.png");
        set.add("http://sticker-cdn.example/9D6B6EB99C6A30ED95EF666303D4F89A.png");
        set.add("http://sticker-cdn.example/9DCD372EDED12398C617BAB991A7FEB7.png");
        set.add("http://sticker-cdn.example/9DFFDD109D6BA0954725BDB75493BDAC.png");
        set.add("http://sticker-cdn.example/9E22A5B23EC9C617CCAE097110B4B91C.png");
        set.add("http://sticker-cdn.example/9EA6EED5C7DEB4B3373B345123D70791.png");
        set.add("http://sticker-cdn.example/9F8ADC67795FBBAE3D6C2CC9B68AB45A.png");
        // The name prefix moves from 9F to A0 here. This is only the sorted order continuing, not
        // the start of a separate group, and nothing in the method treats these entries
        // differently.
        set.add("http://sticker-cdn.example/A010D3DD820DE3B31C5ECED8BFCDDF95.png");
        set.add("http://sticker-cdn.example/A08B093C343BF54B9B07FC2C34A50AC8.png");
        set.add("http://sticker-cdn.example/A08B861AB982C4041F325AAB72D70E8F.png");
        set.add("http://sticker-cdn.example/A0C7E9AF6926159862AF8BF7FF8AF5BC.png");
        set.add("http://sticker-cdn.example/A0DA5E9B8A54734B517E58DDF5436A77.png");
        set.add("http://sticker-cdn.example/A13347DAFDC87EAD883C496EFE653C28.png");
        set.add("http://sticker-cdn.example/A13BE0494302DD3C14F195877DB8D0C2.png");
        set.add("http://sticker-cdn.example/A18526AD735D5838231BF4A60BE3423C.png");
        set.add("http://sticker-cdn.example/A185DE0A7C00FC5F6121BFE4920A1102.png");
        set.add("http://sticker-cdn.example/A20CFD83D374899391F411E6B7DE4BFC.png");
        set.add("http://sticker-cdn.example/A2469DA33DF671A7B397E41444DCF9A2.png");
        set.add("http://sticker-cdn.example/A2B606FE47682CAF32362F12F7A24C83.png");
        set.add("http://sticker-cdn.example/A2E3C7B9EBCD188EC5E45A22B0A9939C.png");
        set.add("http://sticker-cdn.example/A33D2F75A4F0E8B290C99460319ACCD3.png");
        set.add("http://sticker-cdn.example/A3D693DEA2536632369DE67AC2D91003.png");
        set.add("http://sticker-cdn.example/A3E3E45EAF5AA621A82F6CFCFA698DD6.png");
        set.add("http://sticker-cdn.example/A43F2BB53BA143A62E0FFBFDC532F7E6.png");
        set.add("http://sticker-cdn.example/A49744A528FE1B8DB34F08B7912843EF.png");
        set.add("http://sticker-cdn.example/A4A148F1B02A232123C2EA90433FBFEA.png");
        set.add("http://sticker-cdn.example/A4C1047F5E93D82C630E22B434946F67.png");
        set.add("http://sticker-cdn.example/A5063D75F59784C6068C002A25DB6EE5.png");
        set.add("http://sticker-cdn.example/A52537F5C438EC3DD3E4B9808439C34A.png");
        set.add("http://sticker-cdn.example/A555EF18553210C1D022FDCFA21EC073.png");
        set.add("http://sticker-cdn.example/A571FC513F86B787CD614292932FCEAD.png");
        set.add("http://sticker-cdn.example/A5B5085D95A1C8A91CC4369F40F32071.png");
        set.add("http://sticker-cdn.example/A63CDAE3E4AA66E437EBE1A86662061D.png");
        set.add("http://sticker-cdn.example/A64D1E3066F9E0BFC364031C1B3F14CE.png");
        set.add("http://sticker-cdn.example/A779E6A25DE6C8D695D62D45DE43D634.png");
        set.add("http://sticker-cdn.example/A8ABC5BBAB04116174387462C350B765.png");
        set.add("http://sticker-cdn.example/A8DC11E29E6073DC29F88BCD66F8311F.png");
        set.add("http://sticker-cdn.example/A92E07D4BEF0EE8D7F76F954A276129E.png");
        set.add("http://sticker-cdn.example/A92F205AEB96B0ADB27C23898D34B88A.png");
        set.add("http://sticker-cdn.example/A9431CB5FD5D980053492B443081D47A.png");
        set.add("http://sticker-cdn.example/A98B208805C05BF9392B35BA08F681B1.png");
        set.add("http://sticker-cdn.example/A9B1CA704F7A8BCF900AA8DFF200E990.png");
        set.add("http://sticker-cdn.example/A9EA7EE51A7F8C159544168F5CDEAC3C.png");
        set.add("http://sticker-cdn.example/AA739CBA129A53846FD335B09613A795.png");
        set.add("http://sticker-cdn.example/AADC59BC9C02D8EC598B11CB1CF69CA3.png");
        set.add("http://sticker-cdn.example/AB06A842447804421007695399D2EBD4.png");
        set.add("http://sticker-cdn.example/AB3F51E710466DD0511E56286E865299.png");
        set.add("http://sticker-cdn.example/ABC64D05636A98E57D827BEF1CCA2CDE.png");
        set.add("http://sticker-cdn.example/ABFB14C337B7BD69728BD224BEE0149C.png");
        set.add("http://sticker-cdn.example/ACD7E25F3D67319AE396646A1385B18D.png");
        set.add("http://sticker-cdn.example/AD91423BDD27345B0F5FBA8B5CC77BD1.png");
        set.add("http://sticker-cdn.example/ADCAA722E3A14F540291D0CA8FBB91FA.png");
        set.add("http://sticker-cdn.example/AE685790733181E7730946666823CDB4.png");
        set.add("http://sticker-cdn.example/AF251446EADE3004E66FEE6350F021DF.png");
        set.add("http://sticker-cdn.example/AF58F63143419825B0A5D1615DC17859.png");
        set.add("http://sticker-cdn.example/AF8FE24CD1B84486E0B96E8DE0AF2076.png");
        set.add("http://sticker-cdn.example/B04AF72789D462247CE0760B4059B1DA.png");
        set.add("http://sticker-cdn.example/B082BFBF3714F7F1D67C458C95176CB1.png");
        set.add("http://sticker-cdn.example/B0ED195C9F0D6A701D3FC1A8882BB51E.png");
        set.add("http://sticker-cdn.example/B1285A86672D3ED6C9EA1B6B6D57E0A0.png");
        set.add("http://sticker-cdn.example/B157924CC3A7B3F158B1FFDDD80303B6.png");
        set.add("http://sticker-cdn.example/B1995C255BA4B460A64FB1BB7248937D.png");
        set.add("http://sticker-cdn.example/B207993BCD7B05D01644205793A1783D.png");
        set.add("http://sticker-cdn.example/B2377598920887AC71E3C4327BEDCB1D.png");
        set.add("http://sticker-cdn.example/B25826D5FFF30F039CECE4A3303450AF.png");
        set.add("http://sticker-cdn.example/B2D76E6AF61CB990B2B8FE0FB8A823CA.png");
        set.add("http://sticker-cdn.example/B2F5DDC3C2E64470A39B1E87F5C67AFD.png");
        set.add("http://sticker-cdn.example/B331A1777D76235D1834333DD873CE26.png");
        set.add("http://sticker-cdn.example/B342A3F6A4B010256734D13763EA34F7.png");
        set.add("http://sticker-cdn.example/B3F49C1D2E50A98B904D5E283FFDF8FC.png");
        set.add("http://sticker-cdn.example/B44BD2229FFF458B27F1E57883746A49.png");
        set.add("http://sticker-cdn.example/B468C6476B2716E3FAD1B6EC03D1C3C3.png");
        set.add("http://sticker-cdn.example/B4B8B2E600A016D3EDB5DE950156E8BE.png");
        set.add("http://sticker-cdn.example/B4FBCAB923598D06F8BFA509CD8AE5B9.png");
        set.add("http://sticker-cdn.example/B50638585FB8D182D2C27CB7525D664F.png");
        set.add("http://sticker-cdn.example/B52B6D3E70F5C76A119317421D220B2D.png");
        set.add("http://sticker-cdn.example/B5503F78FC2F667CC355513FA1B17829.png");
        set.add("http://sticker-cdn.example/B5A511F7E1484A926395B78EBFA54D5D.png");
        set.add("http://sticker-cdn.example/B5D56E0E96B8CD540EAFA5BDC69DA149.png");
        set.add("http://sticker-cdn.example/B60BE411132A1AAF51A1A3F5E7BB40AF.png");
        set.add("http://sticker-cdn.example/B64F1754978DE662377A4A3B55FEF6FF.png");
        set.add("http://sticker-cdn.example/B64F8C19E36AC878F205D0C676EEE651.png");
        set.add("http://sticker-cdn.example/B692504C54BAFB4CBDF73C4D6ABBE77F.png");
        set.add("http://sticker-cdn.example/B77EAFC9AE784A7D8C6BAA7B11324F66.png");
        set.add("http://sticker-cdn.example/B7F45E19125BDFD81D2FDAB7ECE440FF.png");
        set.add("http://sticker-cdn.example/B8EB250E03424AB56E3355FCADD12C10.png");
        set.add("http://sticker-cdn.example/B91CA137B37A5C98179A23D2F6AEF9FA.png");
        set.add("http://sticker-cdn.example/B95C11632D0C7130A31B4F7710F62990.png");
        set.add("http://sticker-cdn.example/B9998E6E209D4D375EAFB63E10A68A26.png");
        set.add("http://sticker-cdn.example/B9E63616B13BDDB084A6E9EFB649D845.png");
        set.add("http://sticker-cdn.example/BA01F58A6BF7F43A0CAA0078F4FC8786.png");
        set.add("http://sticker-cdn.example/BA8EEB848E0A89A813F44863F6D08C8C.png");
        set.add("http://sticker-cdn.example/BABB21E5FA0772269AA2321A738915AA.png");
        set.add("http://sticker-cdn.example/BAD33DA8FB41F3F06AEDDC11DD0541B0.png");
        set.add("http://sticker-cdn.example/BADEA25DF00766B6833978A8D75FCC4C.png");
        set.add("http://sticker-cdn.example/BB5CF3C89F7B446F071F39294D10C7E7.png");
        set.add("http://sticker-cdn.example/BB7351582B2B5C1943A23D4CA0A09DEF.png");
        // This entry ends in .jpg while its neighbours end in .png. Because matching is on the
        // whole string, only a URL with the .jpg extension matches it, and a .png URL with the
        // same hex name would not.
        set.add("http://sticker-cdn.example/BB7916FADD8F6C03496D6ABC9A094CDD.jpg");
        set.add("http://sticker-cdn.example/BBA04761AFC32D28713B460F4B8CFFEB.png");
        // This is the last entry of the batch. Any later batch should continue from names above
        // BC06… so the ascending order holds across batches.
        set.add("http://sticker-cdn.example/BC06592B7357A2AA7A2510CB74AE54BD.png");
    }
}
