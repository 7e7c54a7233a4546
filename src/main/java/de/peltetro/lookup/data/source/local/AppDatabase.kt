/*
 * Declares the Room database's DAO accessors, while Room generates the implementation behind them.
 * Every DAO obtained here works on the same database, so queries from different DAOs can take part
 * in one transaction.
 */
package de.peltetro.lookup.data.source.local

import androidx.room.RoomDatabase
import app.dao2.AnnotationsDao
import app.dao2.AttachmentsDao
import app.dao2.CategoriesDao
import app.dao2.DocumentsDao
import app.dao2.DownloadsDao
import app.dao2.FileDao
import app.dao2.ListingDao
import app.dao2.MediaDao
import app.dao2.PagesDao
import app.dao2.SocialNetworksDao
import app.dao2.TagDao
import app.dao2.VersionsDao
import app.dao2.VersionsLoadingDao

/**
 * The app's Room database `lookup.db`, schema version 6; AppDatabase_Impl holds the schema and
 * creates one DAO of each kind. FileDao serves news, TagDao paks, ListingDao the search history
 * and AttachmentsDao the statistics queue.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * DAOs should be taken from these accessors on the one database instance. Room's generated
     * class creates each DAO on first use and returns that same object afterwards.
     */
    abstract fun documentsDao(): DocumentsDao
    abstract fun versionsDao(): VersionsDao
    abstract fun versionsLoadingDao(): VersionsLoadingDao
    abstract fun pagesDao(): PagesDao
    abstract fun mediaDao(): MediaDao
    abstract fun categoriesDao(): CategoriesDao
    abstract fun annotationsDao(): AnnotationsDao
    abstract fun listingDao(): ListingDao
    abstract fun fileDao(): FileDao
    abstract fun attachmentsDao(): AttachmentsDao
    abstract fun tagDao(): TagDao
    abstract fun socialNetworksDao(): SocialNetworksDao
    abstract fun downloadsDao(): DownloadsDao
}
