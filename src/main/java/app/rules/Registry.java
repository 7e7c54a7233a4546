/*
 * Central lookup for task coordination, built once in the constructor: a finder per job class,
 * matching rules grouped by source class, and an ordered list of attribute bindings. Callers look
 * up finders and rules by a task's "class" attribute (finderFor, rulesFor), or get a binding by
 * testing the running task's attributes in turn (lookupBinding). The tables are filled only during
 * construction. All attribute comparisons go through equalsNullSafe, so a missing attribute
 * compares as null.
 */
package app.rules;

import app.annotation.sync.AnnotationJob;
import app.annotation.sync.AnnotationSyncTask;
import app.annotation.sync.VerifyDownloadedContentTask;
import app.annotation.sync.VersionAnnotationSyncTask;
import app.content.ContentJob;
import app.documents.DocumentBatchJob;
import app.documents.DocumentJob;
import app.documents.DocumentVersionJob;
import app.documents.PrioritizedDocumentJob;
import app.annotation.sync.SavePasswordTask;
import app.download.MediaDownloadRequest;
import app.download.PageDownloadRequest;
import app.download.VersionCleanupTask;
import app.download.VersionDependentTask;
import app.download.VersionDownloadTask;
import app.general.GeneralJob;
import app.housekeeping.HousekeepingJob;
import app.task.result.Task;
import app.task.result.TaskRunner;
import app.task.TaskType;
import app.revisions.RevisionJob;
import app.sessions.SessionJob;
import app.transfers.PriorityTransferJob;
import app.transfers.TransferJob;
import app.versions.VersionJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import news.NewsCleanupTask;
import news.NewsSyncTask;

public class Registry {
    /**
     * Returned by lookupBinding when no binding matches; it is not in the bindings list, so it is
     * never tested against a task.
     */
    private final DefaultBinding defaultBinding = new DefaultBinding();
    /**
     * Keyed by Class objects, so finderFor finds an entry only when a task's "class" attribute
     * holds that same Class; a second addFinder for a class would replace the first.
     */
    private final Map<Class<? extends Task>, FirstMatchFinder> finderByClass = new HashMap<>();
    private final Map<Class<? extends Task>, List<MatchingRule>> rulesByClass = new HashMap<>();
    /**
     * Order matters: lookupBinding returns the first entry whose test passes.
     */
    private final List<Binding> bindings = new ArrayList<>();

    public Registry() {
        registerAll();
    }

    private void addRule(Class<? extends Task> sourceClass, Class<? extends Task> targetClass,
                         String... keys) {

        var rules = rulesByClass.get(sourceClass);
        if (rules == null) {
            rules = new ArrayList<>();
            rulesByClass.put(sourceClass, rules);
        }

        rules.add(new MatchingRule(sourceClass, targetClass, keys));
    }

    /**
     * Two nulls count as equal and null against non-null as unequal, e.g. (null, null) gives true
     * and (null, "v1") gives false; otherwise the result is a.equals(b).
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        return a != null ? a.equals(b) : b == null;
    }

    /**
     * The score becomes the binding's index. Priority is left at Integer.MAX_VALUE, and the
     * binding is returned so callers can chain setPriority.
     */
    private Binding addBinding(String name, Object value, int score) {
        var binding = new Binding(name, value, score);

        bindings.add(binding);

        return binding;
    }

    private void registerAll() {
        // Job classes matched by the listed parameters; without parameters any job of the class matches
        addFinder(GeneralJob.class);
        addFinder(DocumentBatchJob.class);
        addFinder(AnnotationJob.class);
        addFinder(AnnotationSyncTask.class);
        addFinder(ContentJob.class);
        addFinder(VersionCleanupTask.class);
        addFinder(VerifyDownloadedContentTask.class);
        addFinder(SavePasswordTask.class);

        addFinder(VersionJob.class, "versionId");
        addFinder(DocumentVersionJob.class, "versionId");
        addFinder(PageDownloadRequest.class, "pageId");
        addFinder(MediaDownloadRequest.class, "mediaId");
        addFinder(VersionDownloadTask.class, "versionId");
        addFinder(DocumentJob.class, "documentId");
        addFinder(VersionAnnotationSyncTask.class, "versionId");
        addFinder(NewsSyncTask.class);
        addFinder(NewsCleanupTask.class);
        addFinder(HousekeepingJob.class);

        addFinder(SessionJob.class);

        addFinder(RevisionJob.class, "versionId");

        addRule(VersionDependentTask.class, VersionDownloadTask.class, "versionId");

        // Tested before the class bindings, so a HEAVY_HTTP task gets this binding whatever its
        // class.
        addBinding("type", TaskType.HEAVY_HTTP, 5);

        addBinding("class", PrioritizedDocumentJob.class, 1).setPriority(2);
        addBinding("class", VersionDownloadTask.class, 1);
        addBinding("class", PriorityTransferJob.class, 1).setPriority(2);
        addBinding("class", TransferJob.class, 1);

        addBinding("conflict-class", "sync-trnasfer-annotations", 1);
    }

    private void addFinder(Class<? extends Task> c, String... keys) {
        finderByClass.put(c, new FirstMatchFinder(c, keys));
    }

    /**
     * Returns the stored list itself rather than a copy, or an immutable empty list when the
     * task's class has no rules; only VersionDependentTask.class is registered with rules.
     */
    public List<MatchingRule> rulesFor(Task entity) {
        var rules = rulesByClass.get(entity.getAttribute("class"));
        if (rules == null) {
            return Collections.emptyList();
        } else {
            return rules;
        }
    }

    /**
     * Example: a task whose "type" is not HEAVY_HTTP and whose "class" is TransferJob.class fails
     * the first four tests and matches the fifth, giving index 1 and priority Integer.MAX_VALUE; a
     * task that matches nothing gets defaultBinding.
     */
    public Binding lookupBinding(TaskRunner signal) {
        var binding = (Binding) defaultBinding;

        var task = signal.getTask();
        for (var rule : this.bindings) {
            if (equalsNullSafe(task.getAttribute(rule.getName()), rule.getValue())) {
                binding = rule;
                break;
            }
        }

        return binding;
    }

    /**
     * Returns null for a class that has no registered finder.
     */
    public FirstMatchFinder finderFor(Task entity) {
        return finderByClass.get(entity.getAttribute("class"));
    }

    /**
     * Null name and value with index Integer.MAX_VALUE mark the no-match result.
     */
    private final class DefaultBinding extends Binding {
        public DefaultBinding() {
            super(null, null, Integer.MAX_VALUE);
        }
    }
}
