package com.elrirel.data;
import java.util.Set;

/**
 * Holds literal image addresses that are added into a caller-supplied set. The class is final and
 * package-private, and its shown method is private and static, so no instance state is involved
 * and the entries can only be reached from inside this class.
 */
final class KnownUnavailableStickerData {

    /**
     * Adds a batch of known unavailable sticker image addresses to the given set.
     */
    private static void add14(Set<String> s) {
        // Each entry is an exact string. A set of strings matches by equals, so a lookup only hits
        // if the scheme, host, case and extension agree character for character. The same image
        // asked for over https, or with a lowercase name, would not match any entry here.
        s.add("http://images-1253115685.cossh.myqcloud.com/FB7974FE1DA43B1BEB19ECF82FC185D9.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FBB8079BA133E5E889ECB7DCE91B5FD4.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FBFF4AB0D76F07174AC5377F70157BA9.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FC13758AFF54AE5A2DB57CD8B00D75EE.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FC3138774A8DCC9DAA2A0205EE726162.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FC75DEE3B118BE9343576FDB48420E98.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FCBCAF531EDE015BC754AC6A9194D5DD.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FCE60E36F44B9CE008CF63D2B84A5FEB.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FD30768A5753B3FE4AC49FBDAFD78CBE.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FD78F412151B09F97729319624E96596.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FD91C6FE6DF65D57FCF23D87E3F5D6B4.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FDA3EB27BB6862653AB35732A9A699C3.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FDA790710C008071231813B89A707404.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FDC4314FF4238E9C8E651910B9F215B5.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FDE0D2956ECD9D50433EEE52B1F25C36.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FDEA99DBB80912A6B22E40508886EAD8.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FE27C1914B052ADBC6F85538FCC13037.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FE5064F8D87FE01E7EAA1885374F1917.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FE58A724A28D0B3EEE5D77742ECEE699.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FEAE63C4DA69ECDE88FBE3D93D83580B.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FEDE082DF78C2535AE21951E214AEFE4.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FF2E62B52DFE29819EA1A65C5626AC2F.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FF6E5C143C473F762BB00864255C10F3.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FF9C0B8A50E0387AC5D2BAEADDA1F28F.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FFB3F0499C4047AF7C7F3A1875678E97.png");
        s.add("http://images-1253115685.cossh.myqcloud.com/FFE6AFA793FF4CBBDB78FB230A0CC7E8.png");
        // From here on the entries switch to a second host and the sort starts over from 00. The
        // order therefore holds within each host block, not across the whole method. A new address
        // for either host should go into its own block at its sorted place.
        s.add("http://img1.snapemoji.net/007357D148882E0FDDE51149539118F9.png");
        s.add("http://img1.snapemoji.net/00A5A046CD85053EEBAD3BFD364FC498.png");
        s.add("http://img1.snapemoji.net/00B624C66044C14027D1F74CAEF3EF48.png");
        s.add("http://img1.snapemoji.net/01599797E701B3F135CB2C7D2533A172.png");
        // Extensions differ from entry to entry (.png, .webp, .gif). Because the match is exact,
        // each address must keep the extension it is listed with. Changing the extension of an
        // image does not carry its listing over to the new address.
        s.add("http://img1.snapemoji.net/01B83D0A0E3C7CAD5414260F3F9D40F3.webp");
        s.add("http://img1.snapemoji.net/01C70422E876F69807E4805E82B685C6.png");
        // This is a .gif entry in the middle of .png ones. The sort uses the hexadecimal file name
        // alone, so the file type does not affect where an entry sits.
        s.add("http://img1.snapemoji.net/01CFD3CC5B30B18DA0B5599557F9EB0C.gif");
        s.add("http://img1.snapemoji.net/021CC58018FE5EE88E036DEA44836298.png");
        s.add("http://img1.snapemoji.net/0250066FC58273311D821B13B949BCB2.png");
        s.add("http://img1.snapemoji.net/02756BFDB86111B5B66631AEC96C2833.png");
        s.add("http://img1.snapemoji.net/02DA28821D7B53D46AB5E425A4544B7A.png");
        s.add("http://img1.snapemoji.net/031AF15D805D3CD748B1F8BD1259F6C4.png");
        s.add("http://img1.snapemoji.net/033C03241CD1524FA910A5C7F3A87C90.png");
        s.add("http://img1.snapemoji.net/03982088E1037CC7E82AD625325DA4FE.png");
        s.add("http://img1.snapemoji.net/03C8A3901E5E9E3A472D58A1CE9950C5.png");
        s.add("http://img1.snapemoji.net/040E96A705E1E03680694E75C22070E8.png");
        s.add("http://img1.snapemoji.net/04641D62E0854059BB7B07A4F6068B90.png");
        s.add("http://img1.snapemoji.net/047D39892146CC8848B5F97AC8E8AB04.png");
        s.add("http://img1.snapemoji.net/04804453EFD83324FD71AD260168696C.png");
        s.add("http://img1.snapemoji.net/0497F2C9DD4BA5C258C5CA449D99B0B3.png");
        s.add("http://img1.snapemoji.net/053B6B47D1A4BC8C7D69DD0DEC954378.png");
        s.add("http://img1.snapemoji.net/055422839005BC76FA10BEEECBEE59D3.png");
        s.add("http://img1.snapemoji.net/060865470A789A10CEA8AB2BAE2F76DE.png");
        s.add("http://img1.snapemoji.net/0608E87CD70C546C188BEBD15766BB11.png");
        s.add("http://img1.snapemoji.net/0627D7E2C6265140074CB105614EDA85.png");
        s.add("http://img1.snapemoji.net/068298B45EA3A37B193271B12C0638EC.png");
        s.add("http://img1.snapemoji.net/06BD81770EBCA72B889F8A24A4D846BF.png");
        s.add("http://img1.snapemoji.net/06F2BDDB8F312B17C26BE638C3820088.png");
        s.add("http://img1.snapemoji.net/072D0214639C70E095B795C89B28D34C.png");
        s.add("http://img1.snapemoji.net/073458BDBD554937334561C4B0D81C8A.png");
        s.add("http://img1.snapemoji.net/073EF1B43C58CCDFB7DB4D0BF0F3FB10.png");
        s.add("http://img1.snapemoji.net/075CCDE46546AB94243F608FE8B508A4.png");
        s.add("http://img1.snapemoji.net/079454DDF7A37A65B56AB10F8865996A.gif");
        s.add("http://img1.snapemoji.net/079CA80344AA2F3AAD787190FAA66742.png");
        s.add("http://img1.snapemoji.net/07D8D550BA058798F94B153EFD4495AD.png");
        s.add("http://img1.snapemoji.net/085C49EA73CB6DA572BF786CE37EF230.png");
        s.add("http://img1.snapemoji.net/0973D5CF6A47024104D0B756246D7D34.png");
        s.add("http://img1.snapemoji.net/099400414910C332E9CF16E9EF5D0DAE.png");
        s.add("http://img1.snapemoji.net/0ACDFD074ADDEEA830DC02C8AA5CF2EC.png");
        s.add("http://img1.snapemoji.net/0AE30BA18B3B8307885E4BFAB46E885E.png");
        s.add("http://img1.snapemoji.net/0B119811F0919D1BE9F30618216507C5.png");
        s.add("http://img1.snapemoji.net/0B20000BD47AC179EE746CCABCD59440.png");
        s.add("http://img1.snapemoji.net/0B24868C93DF820A38738DF925499B11.png");
        s.add("http://img1.snapemoji.net/0B3EA70E49EDBB240A28373BF270A71A.png");
        s.add("http://img1.snapemoji.net/0B74FD9CEC76FD07AE305F52281BAB27.png");
        s.add("http://img1.snapemoji.net/0B8EBF94D2364AE041B4BEA5D66FA28E.png");
        s.add("http://img1.snapemoji.net/0C4C8BD723B55E7613DB2F2C444B11BF.png");
        s.add("http://img1.snapemoji.net/0C5E9986666A6C943D986ECF8F4805CF.png");
        s.add("http://img1.snapemoji.net/0CB6CD66B8F7934D0E9243BFCDAAEC0E.png");
        s.add("http://img1.snapemoji.net/0D2DC59FA17C8453BD9DF4D16872EAB6.png");
        s.add("http://img1.snapemoji.net/0D4A31093E4B53FF349BCB8EAF0A6570.png");
        s.add("http://img1.snapemoji.net/0D94E335866BCDE58D90A516B18606AF.png");
        s.add("http://img1.snapemoji.net/0E0507245B102E64E693B5FA2D211A66.png");
        s.add("http://img1.snapemoji.net/0E2157A4845844F3E37AA61F1E4B3E0D.png");
        s.add("http://img1.snapemoji.net/0E8D1E7ED453802B7595C18509353B1C.png");
        s.add("http://img1.snapemoji.net/0E9753CD51ECFD97C08F80BE0FC2250B.png");
        s.add("http://img1.snapemoji.net/0E9E8538D9096410C1982784940D8416.png");
        s.add("http://img1.snapemoji.net/103A4850A8C71B890CD5032A72ACD7A0.png");
        s.add("http://img1.snapemoji.net/108ACEBC61A589478C0CDC12AE6AA2F0.webp");
        s.add("http://img1.snapemoji.net/108E6EF3744B8C92F9834FF2682F969D.png");
        s.add("http://img1.snapemoji.net/11076F7429739248CA2EF84D51DD3CA1.png");
        s.add("http://img1.snapemoji.net/11202BCEE6EE59EB8F7CA1B5264EB7CC.png");
        s.add("http://img1.snapemoji.net/1171077934669AB89B601D7A2BB98CED.png");
        s.add("http://img1.snapemoji.net/118281C4FEF1EF3FFC180730CB0712EC.png");
        s.add("http://img1.snapemoji.net/11FA3A150092BB336D7C3E7EBCB9D74E.png");
        s.add("http://img1.snapemoji.net/1223475DE680D951CF7A213D01C2E8F4.png");
        s.add("http://img1.snapemoji.net/126921E421DBCB6CA7C0536BC6EBBB8B.png");
        s.add("http://img1.snapemoji.net/127683988CA20A59B9C8974FE1D24931.png");
        s.add("http://img1.snapemoji.net/1310BF16A0668B4662C46C8F6174DC27.png");
        s.add("http://img1.snapemoji.net/1334C0D31165BD890C1F89F0F37FF7FA.png");
        s.add("http://img1.snapemoji.net/1341FE6E7FB236EE511D42759B23B0EC.png");
        s.add("http://img1.snapemoji.net/1343818C8C4AF2AC4AE1DC93F31F1D53.png");
        s.add("http://img1.snapemoji.net/13F2A8DB920C17AEFF6C3F4A9E43A136.png");
        s.add("http://img1.snapemoji.net/1401D1BA52B8B88AD0C702C535C7F38F.png");
        s.add("http://img1.snapemoji.net/148885DBE0CAED08E6617F19A77B4D48.png");
        s.add("http://img1.snapemoji.net/148CED566B1E3CAC7377A450C61F891A.png");
        s.add("http://img1.snapemoji.net/14FB4516248BF3FEC3509D97C15CF46D.png");
        s.add("http://img1.snapemoji.net/1518E72E83683889044B8589E8142537.png");
        s.add("http://img1.snapemoji.net/15505B504B7C0D626D32B8C150467BD9.png");
        s.add("http://img1.snapemoji.net/15548616C32B390315D1DD7DA400EE33.png");
        s.add("http://img1.snapemoji.net/15CB49AA33FBF02C0890B0A53061FFF7.png");
        s.add("http://img1.snapemoji.net/15CE54CD33F27152A721793A017DFCE9.png");
        s.add("http://img1.snapemoji.net/15F32F5626280300AFE97D5F3659F367.png");
        s.add("http://img1.snapemoji.net/15F3568217251D039D474D90AF786F1B.png");
        s.add("http://img1.snapemoji.net/16E0598357B66DB684D5B22F7C883365.png");
        s.add("http://img1.snapemoji.net/1873AED32C69A5DFC09B47717DC76DCA.png");
        s.add("http://img1.snapemoji.net/18B40C2E495B946E76C217FDCF0388C2.png");
        s.add("http://img1.snapemoji.net/18E7AB8971A78EE8EC3E289B1F1F60E1.gif");
        s.add("http://img1.snapemoji.net/18FC29C3C59C3D86DD9DACA4BB37D89F.png");
        s.add("http://img1.snapemoji.net/190DDC5226DB416DBF018D5D5FBDC529.png");
        s.add("http://img1.snapemoji.net/192564E69D9462E09F8282C503803DB7.gif");
        s.add("http://img1.snapemoji.net/1942D3E6A3122B415BEF89132977B52E.png");
        s.add("http://img1.snapemoji.net/1989D3A05E3F6641B869CD88154EFCAD.png");
        s.add("http://img1.snapemoji.net/198D0E4C4BB1C4BD57C1C5E3636CAE9A.png");
        s.add("http://img1.snapemoji.net/198D83E6651EAE8BCEB672118BA99661.png");
        s.add("http://img1.snapemoji.net/1A09F6890F9388B4D6E3025488AE286B.png");
        s.add("http://img1.snapemoji.net/1A5824D58545C0D81BF5E42CD8D6B85C.png");
        s.add("http://img1.snapemoji.net/1AC5DF8F0713AF434A1487F9370AD1D8.png");
        s.add("http://img1.snapemoji.net/1BEC345CA460381EB540F866A040CE23.png");
        s.add("http://img1.snapemoji.net/1C45BCBAD03CACE126236F38CD995FFD.png");
        s.add("http://img1.snapemoji.net/1C8EC2D5382B7D427EA0C68848A6A70A.png");
        s.add("http://img1.snapemoji.net/1DA3025D21C0CB6196B1EC8230728100.png");
        s.add("http://img1.snapemoji.net/1DA792A66E6EE9C7ECBD26447A4688BB.png");
        s.add("http://img1.snapemoji.net/1E0905E6F1EDAD8679197E367368E5A0.png");
        s.add("http://img1.snapemoji.net/1E2136D01304939FBFB47374E74EBC2D.png");
        s.add("http://img1.snapemoji.net/1E36AA25326E7369368603B74E9B2B61.png");
        s.add("http://img1.snapemoji.net/1ECFCC88FAD945BAC59E230401FFDF38.png");
        s.add("http://img1.snapemoji.net/1F60CE327CFD41F07CDE10E06F3EB15E.png");
        s.add("http://img1.snapemoji.net/1F70214C5D64182AD9C778B6126C267F.png");
        s.add("http://img1.snapemoji.net/1F8C73406033F1883F744C2FA9DE28E9.png");
        s.add("http://img1.snapemoji.net/1FDA245134AFE1436D4339517A24AA57.png");
        s.add("http://img1.snapemoji.net/20953D3ED882C100CBED086A41A30D47.png");
        s.add("http://img1.snapemoji.net/20DF917FE0C9C92F243752954400B444.png");
        s.add("http://img1.snapemoji.net/2134BEEC8385AAC67E0714C3954508AE.png");
        s.add("http://img1.snapemoji.net/21D50392744AAADD473B3CA5A64D802B.png");
        s.add("http://img1.snapemoji.net/22623B1AF999805EF2E57AF2561D60C6.png");
        s.add("http://img1.snapemoji.net/229BB2AE3F353CD3CA71F7CC25EDF686.gif");
        s.add("http://img1.snapemoji.net/22A195356F5D2C3A83979014AA6EFF19.png");
        s.add("http://img1.snapemoji.net/22EFBB4C1CE4BD9F8D66912FD943D3AD.png");
        s.add("http://img1.snapemoji.net/244BB62018ED0BA09305B1C59C94ED99.png");
        s.add("http://img1.snapemoji.net/24BB2B8A0AD09F5642EBA9DBC84CF3CE.png");
        s.add("http://img1.snapemoji.net/24F27EC2975DBFC90B1178AC951B8BA6.png");
        s.add("http://img1.snapemoji.net/250E9473E5637FABDCA0F7BB38B5B4EC.png");
        s.add("http://img1.snapemoji.net/25104571684841BDD56BC9BF5D00E1F2.png");
        s.add("http://img1.snapemoji.net/25588CC543F85C908AEC92F71D3FD52B.png");
        s.add("http://img1.snapemoji.net/25B831EDE9BD99E4AD7B4CD4460316FC.png");
        s.add("http://img1.snapemoji.net/25FF9220E539C2D53CA9AA9EB55C30C6.png");
        s.add("http://img1.snapemoji.net/2626CC053BF217A7A0B9F0FEA3C392B8.png");
        s.add("http://img1.snapemoji.net/265979337F8A57706777E3C0A9F3F576.png");
        s.add("http://img1.snapemoji.net/26704C5A32981839F4A63675C537238B.png");
        s.add("http://img1.snapemoji.net/26A15E8DA395B7DDFD1DAD0B49C5AE3F.png");
        s.add("http://img1.snapemoji.net/2765564D069C7AA01123EF63CAA58497.png");
        s.add("http://img1.snapemoji.net/278564175006C74103629C0996C8E005.png");
        s.add("http://img1.snapemoji.net/27A3473581EEE130AFC3D47193C1A59C.png");
        s.add("http://img1.snapemoji.net/27EAAE4DC05EDBBC0547DFA7B50B62CB.png");
        s.add("http://img1.snapemoji.net/284BFD438BC7E796E36FDDBDF9B5AC64.png");
        s.add("http://img1.snapemoji.net/28BD624249BC52446EF4022BC4EEE52B.png");
        s.add("http://img1.snapemoji.net/2A09FA934F64C59C679301ED13133445.gif");
        s.add("http://img1.snapemoji.net/2A7049B5CC70C89340DD952E1ADDFEB9.png");
        s.add("http://img1.snapemoji.net/2A949DB77E80A5A07AA47AE4D95E6E85.png");
        s.add("http://img1.snapemoji.net/2AC9022DEA3F266E31431B094930EE2A.png");
        s.add("http://img1.snapemoji.net/2B1F29B76F617B7C30F0C9B0B0314B2E.png");
        s.add("http://img1.snapemoji.net/2B5EDB57084C06B42DC79069C394CA57.png");
        s.add("http://img1.snapemoji.net/2BA460769149166ED5746F2893AAB000.png");
        s.add("http://img1.snapemoji.net/2C41808CB69D804BA2CB5AA6C6A0AE63.png");
        s.add("http://img1.snapemoji.net/2C855E6E5422678DC5A9FDFFFD6655E3.png");
        s.add("http://img1.snapemoji.net/2CE9BBBACCB43875CC557A9FC62DE9D9.png");
        s.add("http://img1.snapemoji.net/2D02E70073567C139031A3A2DD92469A.png");
        s.add("http://img1.snapemoji.net/2D3F048991E348CFD992BF66E67DD905.png");
        s.add("http://img1.snapemoji.net/2D7CA18F1F010E7462F5A0C0A319C47D.png");
        s.add("http://img1.snapemoji.net/2D938DD71599CFAB9426B51C421D9A1B.png");
        s.add("http://img1.snapemoji.net/2DBF98DEE8B1DF7165A8C06BFF71023B.png");
        s.add("http://img1.snapemoji.net/2DF0D90F1EC26A48194D478DEE93737A.png");
        s.add("http://img1.snapemoji.net/2E43CF3D4FCF510E12744123F8827D3D.png");
        s.add("http://img1.snapemoji.net/2E79230E469FAF645E79E3D5949EF0BB.png");
        s.add("http://img1.snapemoji.net/2ED631C955881F03A67FA05B3B48600C.png");
        s.add("http://img1.snapemoji.net/2EFE307A09D6865DB3B33BB1EA1FC8FA.png");
        s.add("http://img1.snapemoji.net/2F56EB2B57C540ABE41C2D08898BEF83.png");
        s.add("http://img1.snapemoji.net/2F9222687F95ED5A7B3D7AB5F1433041.png");
        s.add("http://img1.snapemoji.net/2FFC0F0E0C9CEB471ED3D3694704059F.png");
        s.add("http://img1.snapemoji.net/3031EB10ADDD24F55B9C19D22CA70273.png");
        s.add("http://img1.snapemoji.net/303D7AF80EF338D8E7D447297D85880B.gif");
        s.add("http://img1.snapemoji.net/3048D4163DB2CDE28A846E8E19CE3C88.png");
        s.add("http://img1.snapemoji.net/3098D4CE5708DA1CE2803A1220AB483A.png");
        s.add("http://img1.snapemoji.net/30D56E17120223A77691CB31D221D368.png");
        s.add("http://img1.snapemoji.net/314B70CE09506867BF2881F5AFDB6F44.png");
        s.add("http://img1.snapemoji.net/31721D8F7D4F3D46C5B18A2FEF18956F.png");
        s.add("http://img1.snapemoji.net/31E09D63C3AE9DC302068BA23C970FC6.png");
        s.add("http://img1.snapemoji.net/31E867B1426C423DF51AAA0FC079E904.png");
        s.add("http://img1.snapemoji.net/31FA01AEFE385C54F3FFFB1DBB2F984C.png");
        s.add("http://img1.snapemoji.net/324ACAEEEED58D30CE84310329D0B70C.png");
        s.add("http://img1.snapemoji.net/327F02A8CD2513DDBE84B6DCA3A6A9FD.gif");
        s.add("http://img1.snapemoji.net/328759E18BD79F5AEA7F1C8042069EE6.png");
        // This is the last entry of the batch. The set receives every address above it, in source
        // order. With a hash-based set, though, the order of insertion says nothing about the
        // order of iteration later.
        s.add("http://img1.snapemoji.net/32E8CA6DBAC7282AF67238AF82DF5D13.png");
    }

}
