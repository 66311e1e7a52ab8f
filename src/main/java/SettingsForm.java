/*
 * Builds the settings form from the current PlayerManager statics: a multiple-choice group for
 * three feature flags, one exclusive group for the artwork-on-new-frame mode and one for the
 * theme. The groups are public fields so the caller can read the selections back.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form
{

    public ChoiceGroup themeChoice;

    public ChoiceGroup artworkChoice;

    public ChoiceGroup featureChoice;


    /**
     * Creates a new instance of SettingsForm
     */
    public SettingsForm()
    {
        super(Texts.strings[133]);

        String[] variants = null;
        String sectionLabel = "";

        // Section General
        variants = new String[3];
        variants[0] = Texts.strings[144];
        variants[1] = Texts.strings[172];
        variants[2] = Texts.strings[166];
        sectionLabel = Texts.strings[146];

        // Indices 0, 1 and 2 map to featureFlagThree, featureFlagFour and featureFlagFive.
        featureChoice = new ChoiceGroup(sectionLabel + ":",
                Choice.MULTIPLE, variants, null);
        featureChoice.setSelectedIndex(0, PlayerManager.featureFlagThree);
        featureChoice.setSelectedIndex(1, PlayerManager.featureFlagFour);
        featureChoice.setSelectedIndex(2, PlayerManager.featureFlagFive);

        this.append(featureChoice);

        variants = new String[3];
        variants[0] = Texts.strings[177];
        variants[1] = Texts.strings[178];
        variants[2] = Texts.strings[179];

        artworkChoice = new ChoiceGroup(Texts.strings[145] + ":",
                Choice.EXCLUSIVE, variants, null);
        // artworkOnNewFrame must be 0..2, otherwise an IndexOutOfBoundsException is thrown.
        artworkChoice.setSelectedIndex(PlayerManager.artworkOnNewFrame, true);
        this.append(artworkChoice);

        // Section Theme
        variants = new String[5];
        variants[0] = Texts.strings[148];
        variants[1] = Texts.strings[149];
        variants[2] = Texts.strings[150];
        variants[3] = Texts.strings[151];
        variants[4] = Texts.strings[152];

        themeChoice = new ChoiceGroup(Texts.strings[147] + ":",
                Choice.EXCLUSIVE, variants, null);
        // themeIndex must be 0..4, the five theme entries above, otherwise setSelectedIndex
        // throws.
        themeChoice.setSelectedIndex(PlayerManager.themeIndex, true);

        this.append(themeChoice);
    }
}
