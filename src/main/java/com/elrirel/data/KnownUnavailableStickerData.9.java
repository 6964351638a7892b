package com.elrirel.data;

import java.util.Set;

/**
 * Holds a fixed list of sticker URLs as string literals, loaded batch by batch into a
 * caller-supplied set. The class is final and package-private, so only code in
 * com.elrirel.data can reach it. It keeps no state of its own: each call writes only into the
 * set it is given.
 */
final class KnownUnavailableStickerData {

    /**
     * Fills the given set with a batch of known unavailable sticker URLs.
     */
    private static void add17(Set<String> urls) {
        // The caller owns the set, and this method only adds to it. It never clears the set or
        // removes entries, so entries already present, including those from other batches, stay.
        // If the set is null, this first add throws NullPointerException and nothing is added. If
        // the set rejects additions, as an unmodifiable set does, this first add throws
        // UnsupportedOperationException and the set is left as it was. Since Set.add ignores an
        // element that is already present, calling this method twice leaves the set the same as
        // calling it once.
        urls.add("http://img1.sticker-host.example/AD06F8444775E532EDCFBCC0FCC83283.png");
        urls.add("http://img1.sticker-host.example/AD3C97DE4A0A9C3FC2E1B1E3713F913D.png");
        urls.add("http://img1.sticker-host.example/AD538EC05C52662760AF6C61BCFB232D.png");
        urls.add("http://img1.sticker-host.example/AD878CD523FADB91F2EB04BE0EC87BC6.png");
        urls.add("http://img1.sticker-host.example/AD9F5977D5361948E3A7878F5D2FDAC1.png");
        urls.add("http://img1.sticker-host.example/ADEA1F4FA477336B43C39EA9F5518F87.png");
        urls.add("http://img1.sticker-host.example/AE108ABC011F9DACDAB6B49DDE6BA8B0.png");
        urls.add("http://img1.sticker-host.example/AE558322B78FFC8089C8C7EA3599D9FA.png");
        urls.add("http://img1.sticker-host.example/AE96D07754CF5B077BBCE2DFF0130E42.png");
        urls.add("http://img1.sticker-host.example/AEAC6750EA2A20964BA9EBCBC5993C59.png");
        urls.add("http://img1.sticker-host.example/AEF7576A9AA394857B18A245A9BB41CA.png");
        urls.add("http://img1.sticker-host.example/AF4BE029F3B9E4A71BE1EAA533A217A7.png");
        urls.add("http://img1.sticker-host.example/AF55CA29DB7921714E01E12F5483422F.png");
        urls.add("http://img1.sticker-host.example/AF8465CD519517542219D1564E9B6EC4.png");
        urls.add("http://img1.sticker-host.example/AF86E7D6B52643856C5AB60DF30423F4.png");
        urls.add("http://img1.sticker-host.example/AFA5D78C954B0FB601B50D17E39D60B1.png");
        urls.add("http://img1.sticker-host.example/AFC2722C715100EECAFF559CC097D550.png");
        urls.add("http://img1.sticker-host.example/B01F14D697C768AF669E19C5B5DF73C5.png");
        urls.add("http://img1.sticker-host.example/B028C00F68D9CB2F0EFE1B0E87381193.png");
        urls.add("http://img1.sticker-host.example/B03A3C5529B74DF32A191B35CE3CA77A.png");
        urls.add("http://img1.sticker-host.example/B04489761F8F5F5CC52CE9D037962A45.png");
        urls.add("http://img1.sticker-host.example/B0C9EC4A651DC39D48E27F4B3EF0DF39.png");
        urls.add("http://img1.sticker-host.example/B12B33F42C1A5D9F2963B8E0F67005E2.png");
        urls.add("http://img1.sticker-host.example/B14EEF64BBE936B7ECB184314D2A292A.png");
        urls.add("http://img1.sticker-host.example/B153C774BC0CDDBD60F19B888CAE3A8B.png");
        urls.add("http://img1.sticker-host.example/B16A8BA736AE04565E469406837124CB.png");
        urls.add("http://img1.sticker-host.example/B1A080DECDBB682DE5133BEEDF86848B.png");
        urls.add("http://img1.sticker-host.example/B1A10696617DAE20B483B71AF1D6A6D5.png");
        urls.add("http://img1.sticker-host.example/B1A5C69E98592FD2D7E2554B104E3407.png");
        urls.add("http://img1.sticker-host.example/B1D03EC9AA9481FDF91551BBAE61741F.png");
        urls.add("http://img1.sticker-host.example/B21D3D508FB020E9D2E9614F687FF58A.png");
        urls.add("http://img1.sticker-host.example/B251F563726C85201EAD00B95794B07A.png");
        urls.add("http://img1.sticker-host.example/B293B80DC3E2BC7E2501462FA04F3241.png");
        urls.add("http://img1.sticker-host.example/B2D1DEE13FF20252E308FF77AAB703C6.png");
        urls.add("http://img1.sticker-host.example/B2F029E67B1AC1372DC957A9C274F248.png");
        urls.add("http://img1.sticker-host.example/B2FB3BA7A227B5E90032056C15F872DD.png");
        urls.add("http://img1.sticker-host.example/B312FF7D5D32C43E556C6F587C1F42A3.png");
        urls.add("http://img1.sticker-host.example/B38656EB99ED7480C4A7961C6E9B5765.png");
        urls.add("http://img1.sticker-host.example/B3B24097C30008FC52D440386A2D095E.png");
        urls.add("http://img1.sticker-host.example/B3E61462A69528699EF7627AFE6FB1FF.png");
        urls.add("http://img1.sticker-host.example/B4A92DDAE8AD4923D1AACF4FA7A59A44.png");
        urls.add("http://img1.sticker-host.example/B4E60AA1EADA9AEDE7E7A5243A7D5F31.png");
        urls.add("http://img1.sticker-host.example/B53902690B0C8C02E5A3DA562777C629.png");
        // Most entries end in ".png". This one, and the others ending in ".gif", ".jpg" or
        // ".webp", must keep their own extension. Changing it to ".png" to make the list look
        // uniform would make the entry miss the real URL.
        urls.add("http://img1.sticker-host.example/B56E70CEDF23A334D2C4E3AA0E68C6D1.gif");
        urls.add("http://img1.sticker-host.example/B59E929F9F75307D75A0589FC6656ACD.png");
        urls.add("http://img1.sticker-host.example/B5C7502E0CA92E7E2B6E2DB2B5B9BFB7.png");
        urls.add("http://img1.sticker-host.example/B6114902D5864D3626C91D9194AB0846.png");
        urls.add("http://img1.sticker-host.example/B61D0E9E40665E271E256B422414886A.png");
        urls.add("http://img1.sticker-host.example/B637197A1519A1108B51029989C5AF09.png");
        urls.add("http://img1.sticker-host.example/B66324EC2E527A6E524DCCA54E3E9E19.png");
        urls.add("http://img1.sticker-host.example/B67BF4FC12C1D5436A53D13944D1B7FD.png");
        urls.add("http://img1.sticker-host.example/B68B78DEFDED05A47A46F8410046723B.png");
        urls.add("http://img1.sticker-host.example/B6B4A4C48DBC04E0D8543F088FE63AF5.png");
        urls.add("http://img1.sticker-host.example/B6DB4957F4998BDF5E23D2A47DFD92E2.png");
        urls.add("http://img1.sticker-host.example/B6F467407BE67FD9E20EAFD3EBEC0EA5.png");
        urls.add("http://img1.sticker-host.example/B73945263AE6530A503584BD262C3F9A.png");
        urls.add("http://img1.sticker-host.example/B79E62DED4FEE986849068C509EEC1BC.png");
        urls.add("http://img1.sticker-host.example/B7EE8AE9428BD5D93AFFBD882AF62310.png");
        urls.add("http://img1.sticker-host.example/B92DE0BB53C804903D5F3EE576820F26.gif");
        urls.add("http://img1.sticker-host.example/B956F9C8459A27C75F9F67C703F2B77D.png");
        urls.add("http://img1.sticker-host.example/BA0AA0D81CB744C20840F337DD60CFA4.png");
        urls.add("http://img1.sticker-host.example/BAAD0DC24CDE0917DADB32C64401D010.png");
        urls.add("http://img1.sticker-host.example/BAD811E824729471AFE6468A10BE1CEA.png");
        urls.add("http://img1.sticker-host.example/BB7F735E7A05DA2962108173B4C3CCF8.png");
        urls.add("http://img1.sticker-host.example/BB9977ECC912BEE41086F1FAF0C639D7.png");
        urls.add("http://img1.sticker-host.example/BBA27FB0CEC2CCE830C1B9AD4A42D921.png");
        urls.add("http://img1.sticker-host.example/BBE948626270DF86D449E48A95425F0D.png");
        urls.add("http://img1.sticker-host.example/BC201F827A1F8E0835249CA9E72995BA.png");
        urls.add("http://img1.sticker-host.example/BC733F1420809430B34A9647AAEC5E6E.png");
        urls.add("http://img1.sticker-host.example/BC90C610A3DE6CAD4FFD12103C3A87D0.png");
        urls.add("http://img1.sticker-host.example/BD18355FB9AB0CA306B13BD3E7C8E7C9.png");
        urls.add("http://img1.sticker-host.example/BD1A5805B618AAEE85BE65CCB705232B.png");
        urls.add("http://img1.sticker-host.example/BD62F1B271C5EE511D272B90D1F43FEA.png");
        urls.add("http://img1.sticker-host.example/BD6E8030D2E4E657D0C65EA5BD621E45.gif");
        urls.add("http://img1.sticker-host.example/BD9648AD91734A1B6E9D66024806CF95.png");
        urls.add("http://img1.sticker-host.example/BE12E473C310DB6C6F51EC71092FF0DE.png");
        urls.add("http://img1.sticker-host.example/BE78D423CE72249DA9007F53F706F937.png");
        urls.add("http://img1.sticker-host.example/BE7D23303FC079C5A48EAA426C61218C.png");
        urls.add("http://img1.sticker-host.example/BE9E623FCAD301750193E10257BECFA4.png");
        urls.add("http://img1.sticker-host.example/BF3E5E340BE0414042AFDF7A466DA9C6.png");
        urls.add("http://img1.sticker-host.example/BF5AFC9B3A13DCD38DF9C5A4F540E045.png");
        urls.add("http://img1.sticker-host.example/BF831D1DD3E816EDBB866CFBFF8381E7.png");
        urls.add("http://img1.sticker-host.example/BF984DA0437BA750F3F3D506C84FB1C2.png");
        urls.add("http://img1.sticker-host.example/BFA75432D03CDF45446255BAC315BFF8.png");
        urls.add("http://img1.sticker-host.example/BFEC07DC323D7B6577C6F8DDA7153250.png");
        urls.add("http://img1.sticker-host.example/C052DF1D2AAAEE83086AAF4B9E15A936.png");
        urls.add("http://img1.sticker-host.example/C087E2422C5AC75B40550BCEF64A5867.png");
        urls.add("http://img1.sticker-host.example/C0BA34F865129D62D7814DB7DC6E1928.png");
        urls.add("http://img1.sticker-host.example/C11118A9137EC0E64E0E1606D0C5E5C6.png");
        urls.add("http://img1.sticker-host.example/C1250C7CF2151DC455DCD4AC6114AC1B.png");
        urls.add("http://img1.sticker-host.example/C16E93EC7874E6BCC271E512C97F5DF3.png");
        urls.add("http://img1.sticker-host.example/C184F2CB7BAA973B1BB8619A7F97D6C3.png");
        urls.add("http://img1.sticker-host.example/C1E978F734F8E452A34F335A761F02F7.png");
        urls.add("http://img1.sticker-host.example/C22A3389F4AFAD24E8A6E2A85822DB97.gif");
        urls.add("http://img1.sticker-host.example/C26397D7C35FD8D564576BD69A85ECEF.png");
        urls.add("http://img1.sticker-host.example/C28874ABD6B74516016472D9A0080CA2.png");
        urls.add("http://img1.sticker-host.example/C2D52F4F8E5F6C3879AFBE1024833DC4.png");
        urls.add("http://img1.sticker-host.example/C2E7B244F74BEE0A411F83E3D883100D.png");
        urls.add("http://img1.sticker-host.example/C2EBA0411FE946A08C1857BCB212C627.png");
        urls.add("http://img1.sticker-host.example/C30DF8B540E54803ECAE619442706743.png");
        urls.add("http://img1.sticker-host.example/C3885DC3FDA8BE2424C417272D14A95C.png");
        urls.add("http://img1.sticker-host.example/C39DA5DF24DD8B01FA8B65058FC496E3.gif");
        urls.add("http://img1.sticker-host.example/C3BF31F00E33A309A5D1584A6C10C3A7.png");
        urls.add("http://img1.sticker-host.example/C40779DDE4A584476D5AE6EF7E2AEBBA.png");
        urls.add("http://img1.sticker-host.example/C42390FBB8452E4EA1EC44C30283A72F.png");
        urls.add("http://img1.sticker-host.example/C49EEDE133AD3B70D01B171591572284.png");
        urls.add("http://img1.sticker-host.example/C4BF56EBA04169EFCC4C2E6FFEA8EB47.png");
        urls.add("http://img1.sticker-host.example/C5365F6C777FD6E83E263106044AFB94.png");
        urls.add("http://img1.sticker-host.example/C6075EDDD868DD26AEB10D837646AA64.png");
        urls.add("http://img1.sticker-host.example/C616AD0808FB4055BF0346BCEEBC4534.png");
        urls.add("http://img1.sticker-host.example/C64E1A9817AA1630811F5310B3F07801.png");
        urls.add("http://img1.sticker-host.example/C6B87EF4BE7720A9454FC7AEB63AEBCF.png");
        urls.add("http://img1.sticker-host.example/C6BA9424EB5BD212986D56EA814E6341.png");
        urls.add("http://img1.sticker-host.example/C6EC02DBE81430CD15E71CAB11056417.png");
        urls.add("http://img1.sticker-host.example/C720F495691771B25D283B1F5E27BC6B.png");
        urls.add("http://img1.sticker-host.example/C770D977B40B9AD391C6B402C7F5528D.png");
        // This is the only ".webp" entry in the batch. Like every other entry, it is matched by
        // the full string, extension included.
        urls.add("http://img1.sticker-host.example/C7750DBE1D5B59AE6FD2DBF0AF496812.webp");
        urls.add("http://img1.sticker-host.example/C7C5E2424935A28E5AB59E5C0DC2A2E1.png");
        urls.add("http://img1.sticker-host.example/C81009A15E1817DC2C53BDF8C6BF633E.png");
        urls.add("http://img1.sticker-host.example/C82F443731C9EDDA66C419D86312C689.png");
        // A ".jpg" entry. Because matching uses the full URL, the same name with a different
        // extension counts as a different entry.
        urls.add("http://img1.sticker-host.example/C8416B0AB0AD3D9E85E6A491CEFAC721.jpg");
        urls.add("http://img1.sticker-host.example/C87B0C50627ABEDE985AC768AA4886B4.png");
        urls.add("http://img1.sticker-host.example/C8B1AD970C12AF8F699DE562CDA128FD.png");
        urls.add("http://img1.sticker-host.example/C8BE6E1C2E2034EAE6B8B070C87A8D75.png");
        urls.add("http://img1.sticker-host.example/C8D9DFE9B111254D5CB4381F8DF11C75.png");
        urls.add("http://img1.sticker-host.example/C93D117234C5EB6BB7149A5EDC6D81B6.png");
        urls.add("http://img1.sticker-host.example/C97966369FC8C7832DEB6C930668228E.png");
        urls.add("http://img1.sticker-host.example/C99F5CCB9B253072C3F9468477C2EE22.png");
        urls.add("http://img1.sticker-host.example/C9A5343055BABA46A84E785ECB18F3D7.png");
        urls.add("http://img1.sticker-host.example/C9CEB6D08D6115236ED27DA577BB13CC.png");
        urls.add("http://img1.sticker-host.example/CA00C0A94B65EA5CB838FDBE88834236.png");
        urls.add("http://img1.sticker-host.example/CA2646F678C01B69A951BD1D10CE3BDA.gif");
        urls.add("http://img1.sticker-host.example/CA559CA72FE83A433583758E3E55BE1F.png");
        urls.add("http://img1.sticker-host.example/CA72D20AC8C997DFC0C83CCF112ED3C7.png");
        urls.add("http://img1.sticker-host.example/CAAF94896F560147C6ACFF517FBAACE1.png");
        urls.add("http://img1.sticker-host.example/CACB5F1422A8093F200073E8CFFF2090.png");
        urls.add("http://img1.sticker-host.example/CAE0DE67A5D6D283C0B521853698DA7D.png");
        urls.add("http://img1.sticker-host.example/CAE21D76BDE293EC66CEF1A9DF323C67.png");
        urls.add("http://img1.sticker-host.example/CB01919FF7BA02F76896F16D4F07E400.png");
        urls.add("http://img1.sticker-host.example/CB052E48E8BA6EE86CCB0B9E86C00934.png");
        urls.add("http://img1.sticker-host.example/CB42BF7DC3015ECCD0E4F9C79EF58C3D.png");
        urls.add("http://img1.sticker-host.example/CB55FE679DFC55972E4A41EFEAE92ECF.png");
        urls.add("http://img1.sticker-host.example/CB5F45ECECC0A51C33A70FE77B4BB1F0.jpg");
        urls.add("http://img1.sticker-host.example/CB7FCB9575DD7F0227722DC85706368C.png");
        urls.add("http://img1.sticker-host.example/CBC1DF2C2CE9868EF2168957DDFA6654.png");
        urls.add("http://img1.sticker-host.example/CBF752486FEDAE3B9285C7DD7075E11B.png");
        urls.add("http://img1.sticker-host.example/CC260A20540CDF6C581A83BB66655DD6.png");
        urls.add("http://img1.sticker-host.example/CC3F59DF426E8520298386188E18B830.png");
        urls.add("http://img1.sticker-host.example/CC79C3F1809341150968D9615384248F.png");
        urls.add("http://img1.sticker-host.example/CCA7142FABA52453E3DD57D5859F5C8B.png");
        urls.add("http://img1.sticker-host.example/CCB6D7C1CB6463AE2C088B8EFCE862C6.gif");
        urls.add("http://img1.sticker-host.example/CCC0965324F466532A8603979750EEED.png");
        urls.add("http://img1.sticker-host.example/CCD2145766B60AC2D7686F9F5ED7CD4B.png");
        urls.add("http://img1.sticker-host.example/CD0EC0C7B91F11A6E3EC9CE57535F245.png");
        urls.add("http://img1.sticker-host.example/CD1E038852ACDA57FBC113986F81D6DE.png");
        urls.add("http://img1.sticker-host.example/CD445E9587E265185579A0580CE6C722.png");
        urls.add("http://img1.sticker-host.example/CD7396CD13C63AE6D4232F482C255D03.png");
        urls.add("http://img1.sticker-host.example/CD98A00C19859736832DCF7980FF02F9.png");
        urls.add("http://img1.sticker-host.example/CDE1C483336F5C70B6E737853EBEBD08.png");
        urls.add("http://img1.sticker-host.example/CE1221EEB9EB6CAF8985AA1D4F7F9DBF.png");
        urls.add("http://img1.sticker-host.example/CE123BC1A55585CAE43FA68C1EECD035.png");
        urls.add("http://img1.sticker-host.example/CE1740800C7E568EAB5743A45A00D945.png");
        urls.add("http://img1.sticker-host.example/CE48CE04F61F1C4D74171C7AD8FFD5B2.png");
        urls.add("http://img1.sticker-host.example/CE76C444343F8B9FCC74E25B178468AB.png");
        urls.add("http://img1.sticker-host.example/CEA890119D1DA7A4DA562E983D6FD87B.png");
        urls.add("http://img1.sticker-host.example/CEBC75A9DFA88EA26A57C45C7667CAB4.png");
        urls.add("http://img1.sticker-host.example/CEDF565B2A77EAC010AC42827D46DF0D.png");
        urls.add("http://img1.sticker-host.example/CF2806CBBDA6B0B17D911973B3F60D11.png");
        urls.add("http://img1.sticker-host.example/CF5016F3D45BF7D5419B114D4033A91E.png");
        urls.add("http://img1.sticker-host.example/CF52F92E3DF9DCAD209F4CC7707AA6C7.png");
        urls.add("http://img1.sticker-host.example/CF6A4A598DB8BEA54C67D041DB44E569.png");
        urls.add("http://img1.sticker-host.example/CFAD2C319359418ACEA25123932853F1.png");
        urls.add("http://img1.sticker-host.example/CFBD2AFA5B4B84BA7FE7EA084AD4E597.png");
        urls.add("http://img1.sticker-host.example/D003EA6F19187AD67AF16FBD75854720.png");
        urls.add("http://img1.sticker-host.example/D0282CA40A73CE4563C6FF9662E9BD72.png");
        urls.add("http://img1.sticker-host.example/D04846FB181313670BC3A90246B6D11D.png");
        urls.add("http://img1.sticker-host.example/D07C804EE6CEC9FEF3A55A7DC122D72E.jpg");
        urls.add("http://img1.sticker-host.example/D0B8EC071C6755BF8F497140F1D64C94.png");
        urls.add("http://img1.sticker-host.example/D115568FD172936CA97B045F2F5F8570.png");
        urls.add("http://img1.sticker-host.example/D16128E819B7DB3B27682BE9C8AD661C.png");
        urls.add("http://img1.sticker-host.example/D17179A7C84F4D5A08D8F3611009C690.png");
        urls.add("http://img1.sticker-host.example/D1A50A5099E03E566EA6E3B6F386A9EC.png");
        urls.add("http://img1.sticker-host.example/D1AAD8AF8A2C5C40431E5AB9F12257D3.png");
        urls.add("http://img1.sticker-host.example/D1B6788CC4B00703FC90ADD262ADA832.png");
        urls.add("http://img1.sticker-host.example/D1E61BB8043D320393849059A569FE1A.png");
        urls.add("http://img1.sticker-host.example/D21AED9A34A00D6A7B58C8042290C7B5.png");
        urls.add("http://img1.sticker-host.example/D2236397ED81A01BA66CCCD28BD21B40.png");
        urls.add("http://img1.sticker-host.example/D24F6791A36C919B0AE9E3F6876FDFD8.png");
        urls.add("http://img1.sticker-host.example/D25157A1C3483E223EB3A8402304AF48.gif");
        urls.add("http://img1.sticker-host.example/D2691BBB097A0F6CDCA53187880A0BFA.png");
        urls.add("http://img1.sticker-host.example/D283BC28AFD197F0CC2AAC2714ABF54D.png");
        urls.add("http://img1.sticker-host.example/D2A91D688906A7F30A45B216BEABCC22.png");
        urls.add("http://img1.sticker-host.example/D2CE0244A0F3CE7AD9ADD16E7C7676EB.png");
        urls.add("http://img1.sticker-host.example/D2D7AAF36237EAFAE7EC03089EE9920D.png");
        urls.add("http://img1.sticker-host.example/D2DD3403246901598C876E9F6DA515AE.png");
        urls.add("http://img1.sticker-host.example/D30704787360D97C820360764B92E818.png");
        urls.add("http://img1.sticker-host.example/D33D548AACF637D69CEFD1F434937AB0.png");
        urls.add("http://img1.sticker-host.example/D34A76556DECAE5737706004940BC1AA.png");
        urls.add("http://img1.sticker-host.example/D3973276D50EBD345C6456072EAE8F69.png");
        // This is the last entry in the batch. The closing of the method adds nothing further, so
        // an entry added after this line belongs in this batch only if it keeps the sort order.
        urls.add("http://img1.sticker-host.example/D3B4A0783FF804A905F7910829635A8E.png");

    }

}
