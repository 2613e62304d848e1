/*
 * Converts between the package-JSON models (Statement, Category, SubCategory), ModelDbVoice rows,
 * and the legacy Voice and Cat records. Each method builds a fresh target object and copies the
 * fields one by one. The helper keeps no state of its own, and getInstance creates the single
 * instance on first use.
 */
package com.calterio.voiceguide.data.db.newdb;

import com.calterio.voiceguide.data.db.Cat;
import com.calterio.voiceguide.data.db.Voice;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;

public final class DbChangeHelper {
    private static DbChangeHelper mInstance;

    private DbChangeHelper() {
    }

    public static DbChangeHelper getInstance() {
        if (null == mInstance) {
            mInstance = new DbChangeHelper();
        }
        return mInstance;
    }

    /**
     * pkgId and CatId come from the caller, since nothing here reads them from the statement. The
     * statement's parentId becomes the sub-category ID, subject becomes textFrom and text becomes
     * textTo. favTime is left unset.
     */
    public ModelDbVoice Statement2DbVoice(Statement statement, String pkgId, String CatId) {
        ModelDbVoice DbVoice = new ModelDbVoice();

        DbVoice.setId(statement.getId());
        DbVoice.setPkgId(pkgId);
        DbVoice.setCatId(CatId);
        DbVoice.setSubCatId(statement.getParentId());
        DbVoice.setTextFrom(statement.getSubject());
        DbVoice.setTextTo(statement.getText());
        DbVoice.setUserOld(statement.isUserOld());
        DbVoice.setVoiceByte(statement.getVoice());
        DbVoice.setVoicePath(statement.getMp3());

        return DbVoice;
    }

    /**
     * Reverses Statement2DbVoice field by field, and also copies pkgId and catId onto the
     * statement.
     */
    public Statement DbVoice2Statement(ModelDbVoice DbVoice) {
        Statement statement = new Statement();
        statement.setId(DbVoice.getId());
        statement.setMp3(DbVoice.getVoicePath());
        statement.setParentId(DbVoice.getSubCatId());
        statement.setSubject(DbVoice.getTextFrom());
        statement.setText(DbVoice.getTextTo());
        statement.setUserOld(DbVoice.isUserOld());
        statement.setVoice(DbVoice.getVoiceByte());
        statement.setPkgId(DbVoice.getPkgId());
        statement.setCatId(DbVoice.getCatId());
        return statement;
    }

    /**
     * Legacy records are always flagged userOld. voice.getVoice may query the database when the
     * blob was not loaded; mp3 path, package and category stay unset.
     */
    public Statement Voice2Statement(Voice voice) {

        Statement modelVoice = new Statement();
        modelVoice.setId(voice.getUId());
        modelVoice.setParentId(voice.getParentId());
        modelVoice.setSubject(voice.getOriginal());
        modelVoice.setText(voice.getTranslation());
        modelVoice.setVoice(voice.getVoice());
        modelVoice.setUserOld(true);
        return modelVoice;
    }

    /**
     * Cat2SubCategory and Cat2Category copy the same six fields and set userOld; only the target
     * type differs.
     */
    public SubCategory Cat2SubCategory(Cat cat) {

        SubCategory modelCat = new SubCategory();
        modelCat.setId(cat.getUId());
        modelCat.setParentId(cat.getParentId());
        modelCat.setName(cat.getName());
        modelCat.setIcon(cat.getIcon());
        modelCat.setSelIcon(cat.getSelIcon());
        modelCat.setUserOld(true);
        return modelCat;
    }

    public Category Cat2Category(Cat cat) {

        Category modelCat = new Category();
        modelCat.setId(cat.getUId());
        modelCat.setParentId(cat.getParentId());
        modelCat.setName(cat.getName());
        modelCat.setIcon(cat.getIcon());
        modelCat.setSelIcon(cat.getSelIcon());
        modelCat.setUserOld(true);
        return modelCat;
    }
}
