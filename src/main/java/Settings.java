/**
 * Writes the choices of a SettingsForm back into PlayerManager and saves them.
 */
public final class Settings {

    public final void apply(SettingsForm form) {
        PlayerManager.featureFlagThree = form.featureChoice.isSelected(0);
        PlayerManager.featureFlagFour = form.featureChoice.isSelected(1);
        PlayerManager.featureFlagFive = form.featureChoice.isSelected(2);
        PlayerManager.artworkOnNewFrame = (byte) form.artworkChoice.getSelectedIndex();
        PlayerManager.themeIndex = (byte) form.themeChoice.getSelectedIndex();
        new RecordStoreUtil().saveSettings();
    }
}
