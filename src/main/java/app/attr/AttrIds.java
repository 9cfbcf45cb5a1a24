/*
 * Constant arrays of attribute resource ids, each holding one to three ids, that custom views pass
 * when reading their declared attributes. The lettered sets come first, and the named fields after
 * them are aliases that point at the same array objects rather than copies. Writing an element
 * through an alias therefore changes the lettered set, and every other alias of it, for all
 * readers. Several lettered sets have equal contents but are still separate arrays: F, G and R
 * hold the same single id, as do P and Q, and H and S hold the same pair.
 */
package app.attr;

public final class AttrIds {

  public static final int[] attrSetA = {2130969628};

  public static final int[] attrSetB = {2130969630};

  public static final int[] attrSetC = {2130969203, 2130969629};

  public static final int[] attrSetD = {2130969627};

  public static final int[] attrSetE = {16843088};

  public static final int[] attrSetF = {2130969332};

  public static final int[] attrSetG = {2130969332};

  public static final int[] attrSetH = {2130969183, 2130969632};

  public static final int[] attrSetI = {2130968713, 2130969370, 2130969371};

  public static final int[] attrSetJ = {2130969048, 2130969492, 2130969586};

  public static final int[] attrSetK = {2130968915};

  public static final int[] attrSetL = {2130969048, 2130969586};

  public static final int[] attrSetM = {2130969492, 2130969586};

  public static final int[] attrSetN = {2130969492, 2130969586, 2130969587};

  public static final int[] attrSetO = {2130969631};

  public static final int[] attrSetP = {2130969363};

  public static final int[] attrSetQ = {2130969363};

  public static final int[] attrSetR = {2130969332};

  public static final int[] attrSetS = {2130969183, 2130969632};

  public static final int[] attrSetT = {2130969066, 2130969647};

  // The views read the sets above under these names (attributes in res/values/attrs.xml; N and Q
  // are R.styleable.MenuSectionView and R.styleable.AllowedesDoctorsView).
  public static final int[] imageRoundedView = attrSetI;
  public static final int[] informationView = attrSetJ;
  public static final int[] menuCellProfileView = attrSetL;
  public static final int[] menuSectionProfileView = attrSetM;
  public static final int[] ExamsView = attrSetH;
  public static final int[] prescriptionsViewAttrs = attrSetS;
  public static final int[] buttonApp = attrSetT;
  public static final int[] userHeadProfile = attrSetC;
  public static final int[] editSearchView = attrSetE;
  public static final int[] examSectionsAndItemsAttrs = attrSetK;
  public static final int[] blogsViewAttrs = attrSetA;
  public static final int[] medicamentsView = attrSetB;
  public static final int[] placesViewAttrs = attrSetD;
  public static final int[] examsAndFoldersViewAttrs = attrSetO;
  public static final int[] patientsView = attrSetF;
  public static final int[] patientCardView = attrSetG;
  public static final int[] chatAlertTalksView = attrSetR;
  public static final int[] multiChoiceGroupChipAttrs = attrSetP;
}
