package com.elrirel.data;
import java.util.Set;

/**
 * Holds a fixed list of sticker image URLs, split across helper methods such as this one that each
 * fill a caller-supplied set. The class is package-private and final, so only code in
 * com.elrirel.data can reach it, and it cannot be subclassed.
 */
final class KnownUnavailableStickerData {
    /**
     * Adds this block of URLs to the given set. It only adds and never clears or removes, so
     * entries already in the set stay. Because it is private, only this class can call it. A null
     * set throws NullPointerException on the first add. A set that rejects additions, such as an
     * unmodifiable one, throws UnsupportedOperationException on the first add, and nothing from
     * this block is added.
     */
    private static void add4(Set<String> urls) {
        // Each entry is an exact string. Any lookup against this set matches only the same scheme,
        // host, case and extension character for character, so an https form or a lowercase file
        // name would not match. Adding a string that is already present leaves the set unchanged,
        // so repeating an entry is harmless.
        urls.add("http://emojis-10055608.cos.myqcloud.com/E16731903839BE0F09686FDCE3E903D3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E1A96DC753C2DC130EF51FA7261A8F23.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E1FA0364E2D5D6E4D395B1AABF67486F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E1FBDA8DE55CFF368C2C0B8A298D0884.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E20748F90B157F1B983F562157D2F88B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E217A706D08A65364981E022AE53B935.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E2690F1E8D834CD6ACFBF38AE251AD80.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E27F969FF2B1317CC8A19FABA958484D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E29C8B91D56896565E92D198BE3CDEA6.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E2E2A39B4895836AA539A7D0AC55C761.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E3178F7C8E93D1B779BD36B609C981C0.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E31D63A59F5E5001043B05214B95BC76.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E34CD7AF3ADB13B3E04968995E18DF17.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E36331B059D58EE632829071204D45EC.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E38E8A26BE4B18A89D1A4642E47113CE.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E3DA0A5262B3518D7D136A9BA0856D02.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E422A8B1D6F0A9956616C6ACBD600971.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E45F82C0EB50C4753603BC7917AC3B1A.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E474FDF59AB7C19F238442BCD410CA3B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E4A933FC5C381CF566D6669BEAD6FC4F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E4FCCED602104F5E88B38E491678182F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E51492051E69615424A0131313938853.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E52FBFE437C5B05312AAFE08A7E4456D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E57746DC488FFE6E32F29391FE2A0218.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E5C188B4BE217A906744E5C353BD92FD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E5EDB0D552C358A18C378C8E62463D02.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E63D6905CF18B78DB26659C347507AAA.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E6433088BEE5E8ED12E998A8ED57F647.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E680AE6D6ABF2B4101115753C5301E66.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E6B1133CCCFE6F04C999FBA2333A7266.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E6E1AF229B92D8B155D1CA96568CC1AD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E712CF603FB463C161E8564E45C6707D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E742EB20FEF01B6025C20C58712CC676.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E7944D78DA79AF83D5B9ECAB30C0D05F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E7D6DE82C54EAD9D646978ACAD639CB3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E805F11F140D219649820C2CAFFD7FA0.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E824716747FE77F39394C1D87FE083A3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E864F78713E1AA89969E057640310AFF.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E8C28C829256F91357F68569C0908569.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E90CC8BB221984B9E041097869BCEB6B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E93DB2326B97B5398AA6CCC4E6739C9F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E97F9E8F48FB1A615E670547DFD7D062.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E9A355A0ACDBD62A36CC0856E4EE741D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E9B87694A3F78AAA83A1D2FF78374215.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/E9E0CE51A7C65B248807ABC7351EC058.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EA419A377D07FDAC98E108EECB31BED8.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EA6A6A6DC0B875B9F70954A875E7C3D9.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EA91A0FB18BD7320DCCAADB3C2007733.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EAB92243D95C6C0AFCAB8A4AB9A6958E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EAFC29AE9B908274043E51EC83FBC8FD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EB34CD7AF735184B3419D71B1345EE82.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EB521FF7CBFB0D96A9ACEA8286D24C1A.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EB578A35E1D0DBACBE78D10730241C0C.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EB83B84B88E89AF29503C7738A8A61DF.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EBBADDD9AB93708AB9DCE8A63EA68886.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EBC3E30B6940C7981F19C62B189F6548.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EC312FFC48F9A2517DBC02916E21BD3B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EC6FA81AAF8C86DFB1A66696485AABE3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ECA0437329F112F6DFB25AA2A56DABD9.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ECA3AA430F5BE32647BBBFFD9087956E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ED1246ED39A8ABC14B89EDCAE1D96E76.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ED224CC793CD47A051CF79DE178CBC92.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ED3177259818A23F30FD45AD1FF00F40.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/ED697C3D6FC84767823168B1A497C786.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EDA23A5B8A7EEFF3BC744360E801A793.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EDD9246BCDE91AA4AA4C8CDF4119B4D8.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EE562AF71102EB7B7431BEC85304F765.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EE7A48A0F25D36EF9CEA77F92D6211A9.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EEA499AB8727BEBEA6EF389FF6C0F5F3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EEE7D8665B2D6AB8317A14F614A4B480.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EF1B3FAF6B22DB723C96A52DF2AA98C1.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EF7590CE6D84E9B827A61B210B334240.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EFAA2CEC84F5E9A075D0861615D8F8E1.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EFB9734D8B4884CFD3A204A8714FA9A9.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/EFD53ACB571ABFA598D04C9925115993.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F00845706FFFFCA0CDC9703B6E470E5D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F0380C33ED17712F2A70589933608811.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F06F6CDABDAD1C77E749AF43BE3B6C55.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F09358394096416D47A78AB23BA01CE9.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F0B04B4CE6826F21A2739ED8C205F4FF.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F0E42FF69AC38E5D03A8A8304CEC5013.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F0F71A130ACAA5F9983CF525472C272C.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F1256E251B9678128665DC596E453415.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F159800A5A19F97A05590E849E341EC3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F183CA20660A2FFA90D6C16425D908FE.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F1BCCE91F23A37F50ABA7BF976477036.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F1DAA2D4BEB35BF6A23607E1426B76E6.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F21E826B6B49B333D14784DA30C336B5.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F2561ED8BD0EF3B59F42CC23F563C83A.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F28A1CE25CA18C8972A381972749C967.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F2A6723FC989915CB2AC53E6FE49112E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F2BE3866CE5D9261DE9CFF2BFBA0DCF7.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F3066700DF80C876781F29EC3109CC0B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F31A6FD6524D332F6B8913DB1AE84BAA.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F3359A44C1C14CCE929CC37D0AA137CC.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F362923C1C2FC284FA56DE4588B8A684.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F366698B2B35B221AFEA04BB4014ED9B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F36EB68E6F7AA8F30F3014E49456D182.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F3A0C197E3E9DD7692D268D640B6B3CD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F3DFF7DE129DCA694C04C5A8A6D4CB8E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F3FAC5B7D86758CB6D9E841CA8D49AD8.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F40DA6A4EFFFB0F3CAD9A10635278ACB.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F41AC6E83DF67A4C330AEE1642DC84EA.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F46690934042CEB8CC8D2FD4C41FC2E8.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F49338A3AE56162140E6B464D7F3F979.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F4D462F360ADD668E46CDBC53A6FB681.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F4FE9897A2C4BF8C905EE8F1FBDA53CC.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F53091FFE98A1574F6452D95B52250A3.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F55D5DDCC9A81009BC5E3430FA681149.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F597291B3989AF8B611CAF1CE7A583B4.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F61168A59F435111EF1F914A92C66E68.png");
        // This entry ends in .jpg while its neighbours end in .png. The extension is part of the
        // string, so a change to .png would stop it matching this exact URL.
        urls.add("http://emojis-10055608.cos.myqcloud.com/F64971486D386C9B9033928289D8BB0B.jpg");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F6561DB22EAB65CAAF1430A80D76319D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F67A06DCACE8406132F472EBFDF8C742.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F6B65219E4626EA44A0B64EA74A1B725.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F6CFDC6230DC0958703F167D225AA2DA.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F714F5DF0CD4569A4E8BD07F80417053.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F751BDBAF347D26E1A841D11D077A561.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F7969CF9EA77EDF2DE08E82821B129A8.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F7B7B12D26004521030BDA11B7A0170D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F7BF1709A469E94CEF78E109232EB595.png");
        // This is the second .jpg entry in the block, and the same exact-match rule applies to its
        // extension.
        urls.add("http://emojis-10055608.cos.myqcloud.com/F7F3F318191EAD72A618AA9009CAF0A5.jpg");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F82EDAF36D592E894509BC3177983816.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F83392BC3B5313B13D4CDB93A5B6FBAD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F8687674429F1D47E70C8172178CF48E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F890546252B0AA116D332F02679588AD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F8AD38AD8A3F9B776A0EB42D2ED47E1B.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F8D584E5AA415F3865F36D5714F1CEEB.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F8FFF3E44208580C92B603107D46B00E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F9307CB2682487249C64D8B7168C1CE5.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F99E6070DF9EC84E662CA98F5E8D74AC.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F9CA61D4A651E4E179976AFBAB5DBDA0.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/F9F8FBAFFA247427A01F4D4036F8395A.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FA4CFB5A5453E8364C417E74D39B13A0.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FA989CDF39CEDC54F1D605D49CAFE01C.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FAD2EAE4CE713C57F65087A230CB1F25.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FB16641E510C05F717720123AFA5D31E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FB16C3AAE3CE365849EDC2DDB8E72971.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FB2AEC70E0820B4E6FF5AF4D8B1A908F.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FB6B06502BF2A5C7CE25429C036DBD8A.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FB78CAA51A12696E0B4F74A47A08938E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FBA97DFF60C76AC16D799CD855D2B688.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FBEF650C48CF87EB794E2357DFD03618.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FC2442C87FD310A427DB4B43B238C906.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FC3EADD7BE9FBCBAE4E4A3672DBDDAE6.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FC905A3D9330591749F0D32DBEB25CCD.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FCD2865DD533CFC2046406F13943F78D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FD06BAF6094B33D4B266D9FE50D1A697.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FD55D9F77A00B53377FEFE139A06AD55.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FDAA2084D992B6AE7A738EC1DCD0DB96.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FDB711EC7DA33B16F66BCB2E62C9B4B2.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FDD8600AC482A92F85CE7C2C76289B34.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FDE66C8E704D4DDADB6EDF58CD18FD07.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FE1EB5815017502245667CE66301F244.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FE401110516D2DF371F21BA342A394FB.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FEA8D9EBDDA5333799DCB8865214283D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FEC09E18DDE31F3C02D06BBAA348739E.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FEC254762E54630162B2F30F2C35899D.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FF121EA97C4120646A9874595D039AA2.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FF4D9A051F6F14B84F4B70A23D39D6CF.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FF84D8D009F54EF6F6AB4738F938F221.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FFC93A157CF2A5048FFFFE7B8F56265C.png");
        urls.add("http://emojis-10055608.cos.myqcloud.com/FFEC322980B79AF81E2EEE215CDB59EE.png");
        // From here on the host name changes while the path style stays the same. The two hosts
        // are separate strings, so a file name under one host does not match the same file name
        // under the other. Entries within each host run in ascending order of file name, which
        // keeps a new entry easy to place and duplicates easy to spot, though the set does not
        // depend on this order.
        urls.add("http://emojis-10065604.cos.myqcloud.com/0025A7FF34324FC061A3F8A110410DA8.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0029BCE90858A46A381DCF6531DBA101.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/004094CB845111C7C2DE060632275CC5.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0115A98CE1F8502D0AA4332ADB1069E9.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/013E8CD1227782710A7CA5F148F1B271.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/01507F008BB31E6DEC2BC59850CB5977.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/01BEADBF65E3E4343261179FD46F9CF7.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/01ED3C74D2D3F14E25D6C0090167E67D.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/02329BAB5AD1967B0BB57CE3FFBA8C93.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/032468E0B7FCACCEF1A5CF1370C1972E.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/036842C6A961EB97F052326B394485AA.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/03A29EB7C4CBE58DA453D806ECDDF74C.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/03DBBE9F77CC5496E88E29E1B7919299.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/03F8218A54DA7EB3A3F105CDAC28DE36.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0479973C468FD777BD912A4A0628FDB8.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/04EDC4195D7C733EDED74EAB0921608D.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/059D0447DB2046AEA3DBA630AA0B3405.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/064F33DEC6AD0510943EE8151D4B86A5.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/067D067FAA2F8741CA9125AA2AF54518.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0690ECB98467E0B5CA948A3839E4D93A.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/06CFC3B775C25DCC41C0E53706BE3EE8.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0733CD3E5C1A8CD86CA18029842CA2B1.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/07D3477CB817FFCBF2A701C0A0EC75A4.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/07E13701D591AB7E2CCF97987F2A556D.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/08004E61DF6D035D19FA00AFD7FD4E96.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0938708F9BBD84230C5E343DA6C793A7.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0969B96128E6DCD7CD810A1E8110A980.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/09B3B5C1D71514BDA69E86369C9D5156.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0A26B4ED209487F0C54936D2C50F4A12.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0B5550DD4332FD849027FDD64CA9E824.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0C4BD6C55F20342A0DCD1343A00F3C84.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0CABCA8BB5E33B911B77FE400F9852C0.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0CE08D0895FFB2B4AC3FCBEB02FF9F97.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0D31F70B8A624E4F953CE4CF1AB570E8.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0D6FB03F236FE9214BFE44CE738F275C.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0DB9E39CA11B5C36917234DCF45C4E54.png");
        urls.add("http://emojis-10065604.cos.myqcloud.com/0DD38E85D488C1D7B7B844FCE3CA93CC.png");
    }

}
