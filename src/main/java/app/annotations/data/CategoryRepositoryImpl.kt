/*
 * Stores reading sessions as category rows in a Room database and exposes them as flows of
 * Category2 and Document2 DTOs, mapped from the categories DAO's queries. Creating or renaming a
 * session first checks the name against stored categories and returns a DuplicatedCategoryError on
 * a clash. saveHighlights makes the stored categories match a client list in one transaction: it
 * upserts each one, rewrites its document links, deletes unlisted categories and then prunes the
 * library filter's category ids in settings.
 */
package app.annotations.data

import androidx.room.withTransaction
import app.annotation.Category2
import app.annotation.CategoryClientState
import app.annotation.Document2
import app.annotations.domain.ReadingRepository
import app.annotations.domain.SettingsDao
import app.api.ApplicationError
import app.entity.CategoryEntity
import app.entity.CategoryLink
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import de.peltetro.lookup.data.source.local.AppDatabase
import result2.Result

class CategoryRepositoryImpl(
	private val appDatabase: AppDatabase,
	private val userPreferencesRepository: SettingsDao
) : ReadingRepository {

	/**
	 * Backed by observeCategories, whereas observeReadingSessions returns the getAllCategories
	 * flow; both map each entity with toDto.
	 */
	override fun observeAllSessions(): Flow<List<Category2>> = userCategories
	private val categories = appDatabase.categoriesDao().getAllCategories().map {
		it.map { category -> category.toDto() }
	}
	private val userCategories = appDatabase.categoriesDao().observeCategories().map {
		it.map { category -> category.toDto() }
	}

	override fun observeBookmarks(documentId: Long): Flow<List<Long>> {
		return appDatabase.categoriesDao().getCategoryIds(documentId)
	}

	override suspend fun setBookmarks(documentId: Long, sessionIds: List<Long>) {
		appDatabase.categoriesDao().saveUserCategories(documentId, sessionIds)
	}

	override fun observeReadingSessions(): Flow<List<Category2>> {
		return categories
	}

	override fun observeHighlights(documentId: Long): Flow<List<Document2>> {
		return appDatabase.categoriesDao().getDocumentCategories(documentId).map {
			it.map { category -> category.toDto() }
		}
	}

	override fun observeSession(bookmarkId: Long): Flow<Category2?> {
		return appDatabase.categoriesDao().getCategory(bookmarkId).map { it?.toDto() }
	}

	override suspend fun createSession(name: String): Result<Unit> {
		val dao = appDatabase.categoriesDao()
		val category = dao.findCategoryByName(name)
		if (category != null) {
			return Result.Error(ApplicationError.DuplicatedCategoryError(name))
		}
		// The value after null is the count plus one, so with 3 stored categories the new one gets
		// 4; a null count counts as 0, giving 1.
		val size = dao.countCategories() ?: 0
		dao.insertCategoriesReturningIds(
			arrayOf(CategoryEntity(0, null, size + 1, name))
		)
		return Result.Success(Unit)
	}

	override suspend fun updateSession(session: Category2, name: String): Result<Unit> {
		val dao = appDatabase.categoriesDao()
		val category = dao.findCategoryByName(name)
		// Another category already uses this name
		if (category != null && category.id != session.id) {
			return Result.Error(ApplicationError.DuplicatedCategoryError(name))
		}
		dao.updateCategoryName(session.id, name)
		return Result.Success(Unit)
	}

	override suspend fun endSession(session: Category2) {
		appDatabase.categoriesDao().deleteCategoriesByIds(session.id)
	}

	override suspend fun updateProgress(documentId: Long, bookmarkId: Long) {
		// Takes one snapshot of the linked ids; remove drops only the first match and changes
		// nothing if the id is absent, then the whole list is saved again.
		val list = observeBookmarks(documentId).first().toMutableList()
		list.remove(bookmarkId)
		setBookmarks(documentId, list)
	}

	override suspend fun clearSessions() {
		appDatabase.categoriesDao().deleteAllCategories()
	}

	override suspend fun saveHighlights(sessions: List<CategoryClientState>) {
		appDatabase.withTransaction {
			val dao = appDatabase.categoriesDao()
			// Snapshot taken before any write; matching and the later deletion loop both compare
			// against this pre-save state.
			val insertedCategories = observeAllSessions().first()
			var index = 0
			for (session in sessions) {
				// Starts at 1 and follows the order of the client list, so the first entry gets 1.
				index += 1
				val categoryId: Long
				val existingEntity = insertedCategories.find { it.name == session.categoryName }
				if (existingEntity != null) {
					categoryId = existingEntity.id
					// Carries the stored id so existing links keep pointing at the same category.
					dao.insertCategories(
						arrayOf(CategoryEntity(0, null, index, session.categoryName).copy(id = categoryId))
					)
				} else {
					val newCategory = CategoryEntity(0, null, index, session.categoryName)
					val ids = dao.insertCategoriesReturningIds(arrayOf(newCategory))
					// Only one entity is inserted, so the last id is its new id.
					categoryId = ids.last()
				}
				// Clearing first makes the stored links equal the client's documentIds exactly.
				dao.deleteLinksForDocuments(categoryId)
				val links = session.documentIds.map { documentId ->
					CategoryLink(categoryId, documentId)
				}
				dao.insertCategoryLinks(*links.toTypedArray())
			}
			// Remove stored categories that are no longer in the given list
			for (category in insertedCategories) {
				val existsInModel = sessions.any { it.categoryName == category.name }
				if (!existsInModel) {
					dao.deleteCategoriesByIds(category.id)
				}
			}
			// Keep only filter ids of categories that still exist
			val allIds = observeAllSessions().first().map { it.id }
			val currentPrefs = userPreferencesRepository.observeSummary().first()
			userPreferencesRepository.updateRecord(
				currentPrefs.libraryFilterPrefs.copy(
					categoriesIds = currentPrefs.libraryFilterPrefs.categoriesIds.filter { it in allIds }
				)
			)
		}
	}

}
