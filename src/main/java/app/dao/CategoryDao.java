/*
 * Keeps a reader's categories through BaseDao and adds the category_to_document link table, where
 * each row pairs a category id with a document id. createTables builds the base tables first and
 * then the link table, and getCategoryRelations reads every link row into a CategoryRelation
 * value.
 */
package app.dao;

import com.cyvotra.mylbw.api.impl.dao.queries.RawQuery;
import com.cyvotra.mylbw.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.reader.AppContext;

/**
 * The reader's categories and category_to_document, the documents filed in each.
 */
public class CategoryDao extends BaseDao<Category> {
    /** One filing of a document in a category. */
    public static final class CategoryRelation {
        private final long categoryId;
        private final long documentId;

        public CategoryRelation(long categoryId, long documentId) {
            this.categoryId = categoryId;
            this.documentId = documentId;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public long getDocumentId() {
            return documentId;
        }
    }

    /**
     * Built once when the DAO is constructed and reused by every getCategoryRelations call.
     */
    private final RawQuery<Category> categoryRelations = selectRawQuery("SELECT * FROM category_to_document");

    public CategoryDao(AppContext context) {
        super(context, Category.class);
    }

    @Override
    protected void createTables() {
        super.createTables();
        // The UNIQUE constraint allows each category and document pair to be stored only once, so
        // a repeated filing is rejected.
        writeQuery("CREATE TABLE IF NOT EXISTS category_to_document (category_id BIGINT, document_id BIGINT, "
                + "CONSTRAINT UC_CD_Mapping UNIQUE (category_id,document_id))").execute2();
    }

    public List<CategoryRelation> getCategoryRelations() {
        List<CategoryRelation> relations = new ArrayList<>();
        for (Map<String, Object> row : categoryRelations.execute2()) {
            // Both columns must be non-null, because a null Long unboxed into the long constructor
            // parameters throws NullPointerException.
            relations.add(new CategoryRelation((Long) row.get("category_id"), (Long) row.get("document_id")));
        }
        return relations;
    }
}
